package com.ralnevio.facesdk.enums;

/**
 * Why the camera screen could not show a camera.
 */
public enum CameraErrorCode {
    CAMERA_NOT_AVAILABLE,
    CAMERA_NO_PERMISSION
}
