/*
 * Holds one oval's center point and axis values, as filled by parseOvals.
 */
package com.ralnevio.facesdk.api;

import android.graphics.Point;

public final class OvalArea {
    public Point center;
    public Point axis;
}
