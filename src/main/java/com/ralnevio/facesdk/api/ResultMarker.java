/*
 * Declares an empty public interface with no methods.
 */
package com.ralnevio.facesdk.api;

public interface ResultMarker {
}
