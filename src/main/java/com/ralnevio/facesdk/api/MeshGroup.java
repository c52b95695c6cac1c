/*
 * Holds a public, mutable array of MeshPart entries; nothing checks it.
 */
package com.ralnevio.facesdk.api;

public final class MeshGroup {
    public MeshPart[] parts;
}
