/*
 * Declares an empty package-private interface implemented by PersonDbBackendClient.
 */
package com.ralnevio.facesdk.api;

interface PersonDbSupport {
}
