package com.ralnevio.facesdk.request;

import com.ralnevio.facesdk.model.MatchFacesImage;

import java.util.List;

import org.json.JSONObject;

/**
 * Request for the matching process.
 */
public final class MatchFacesRequest {
    /**
     * Flag for thumbnails of detected faces
     */
    private boolean thumbnails;
    /** Object with custom data */
    private JSONObject customMetadata;
    // === Values specified by the end user ===
    /** List of images for processing */
    private final List<MatchFacesImage> images;
    /** Minimum similarity threshold */
    private float similarityThreshold;
    /**
     * A custom value identifying the request
     */
    private String tag;

    /**
     * The list is stored by reference. Thumbnails default to false. The threshold defaults to
     * 0.75, and this class has no setter for it.
     */
    public MatchFacesRequest(final List<MatchFacesImage> images) {
        this.similarityThreshold = 0.75f;
        this.images = images;
    }

    /**
     * An optional parameter that stores serialized object with custom data
     */
    public JSONObject getCustomMetadata() {
        return customMetadata;
    }

    /**
     * List of images for processing
     */
    public List<MatchFacesImage> getImages() {
        return images;
    }

    /**
     * Minimum similarity threshold
     */
    public float getSimilarityThreshold() {
        // Stays at the constructor default of 0.75.
        return similarityThreshold;
    }

    /**
     * Returns the request tag.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Whether thumbnails of detected faces are requested
     */
    public boolean isThumbnails() {
        return thumbnails;
    }

    public void setCustomMetadata(final JSONObject customMetadata) {
        this.customMetadata = customMetadata;
    }

    public void setTag(final String tag) {
        this.tag = tag;
    }

    public void setThumbnails(final boolean thumbnails) {
        this.thumbnails = thumbnails;
    }
}
