/*
 * Public mutable fields for one face-processing result: readiness, status, message, stage, current
 * and target sector, key, images, face box and mesh.
 */
package com.ralnevio.facesdk.api;

import android.graphics.RectF;

public final class FaceData {
        public float readiness;
        public int status;
        public FaceMessage message;
        public ProcessingStage processingStage;
        public int currentSector;
        public String publicKey;
        public String[] images;
        public RectF faceBox;
        public MeshGroup meshGroup;
        public int targetSector;
}
