/*
 * Liveness verdict of a session; LivenessResponse starts with UNKNOWN.
 */
package com.ralnevio.facesdk.enums;

public enum LivenessStatus {
    PASSED,
    UNKNOWN
}
