/*
 * Lists two processing stages; detection starts at Normal and reset returns to it.
 */
package com.ralnevio.facesdk.api;

public enum ProcessingStage {
    eFL_ProcessingStage_Normal,
    eFL_ProcessingStage_Near
}
