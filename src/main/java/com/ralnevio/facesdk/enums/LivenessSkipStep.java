package com.ralnevio.facesdk.enums;

/**
 * LivenessConfiguration parcels these by ordinal, so reordering them changes what a parcel reads
 * back.
 */
public enum LivenessSkipStep {
    ONBOARDING_STEP,
    SUCCESS_STEP
}
