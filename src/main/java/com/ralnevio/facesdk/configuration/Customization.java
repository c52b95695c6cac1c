package com.ralnevio.facesdk.configuration;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

/**
 * Live UI customization of the SDK screens. The screens observe both values, so setting a new
 * value restyles the screens already shown.
 */
public final class Customization {
    /**
     * Starts with a configuration that sets nothing, so every screen gets the library's own
     * colors and images as soon as it observes.
     */
    private final MutableLiveData<UiConfiguration> uiConfigurationLive = new MutableLiveData<>(new UiConfiguration.Builder().build());

    /**
     * Holds no value until the app sets a layer of custom views.
     */
    private final MutableLiveData<JSONObject> uiCustomizationLayer = new MutableLiveData<>();

    public MutableLiveData<UiConfiguration> getUiConfigurationLive() {
        return uiConfigurationLive;
    }

    public MutableLiveData<JSONObject> getUiCustomizationLayer() {
        return uiCustomizationLayer;
    }
}
