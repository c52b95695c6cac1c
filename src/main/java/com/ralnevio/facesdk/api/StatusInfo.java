package com.ralnevio.facesdk.api;

/**
 * pageSize and page start as null, while operation defaults to 0.
 */
public final class StatusInfo {

        public String pathId;
        public Integer pageSize = null;
        public Integer page = null;
        public int operation;
        public String body;
}
