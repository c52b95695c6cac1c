/*
 * Holds the ovals read by parseOvals together with the sector count.
 */
package com.ralnevio.facesdk.api;

import java.util.ArrayList;

public final class OvalsResult {
    public ArrayList<OvalArea> ovals;
    public int numSectors;
}
