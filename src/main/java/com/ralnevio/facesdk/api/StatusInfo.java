package com.ralnevio.facesdk.api;

/**
 * maxValue and minValue start as null, while errorCode defaults to 0.
 */
public final class StatusInfo {

        public String errorDescription;
        public Integer maxValue = null;
        public Integer minValue = null;
        public int errorCode;
        public String errorTitle;
}
