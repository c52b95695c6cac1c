/*
 * Holds one public, mutable mesh field typed as ApiConstants.
 */
package com.ralnevio.facesdk.api;

public final class MeshPart {
    public ApiConstants mesh;
}
