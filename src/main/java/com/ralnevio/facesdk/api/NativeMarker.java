/*
 * Empty marker interface with no members and nothing to implement.
 */
package com.ralnevio.facesdk.api;

public interface NativeMarker {

}
