package com.ralnevio.facesdk.api;

import android.graphics.RectF;

/**
 * Plain result holder. Object fields stay null and numbers stay zero unless set.
 */
public final class FaceData {
        public float confidence;
        public int faceCount;
        public FaceMessage faceAngles;
        public ProcessingStage faceMetrics;
        public int width;
        public String imagePath;
        public String[] labels;
        public RectF faceBox;
        public MeshGroup meshGroup;
        public int height;
}
