package com.ralnevio.common;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class BaseRegulaSDK {

    /**
     * Held weakly, so the callback can be collected unless the caller keeps its own reference.
     */
    protected WeakReference<LocalizationCallbacks> localizationCallback;

    /**
     * Sets the callback object that would respond to localization calls.
     * A null callback is ignored.
     *
     * @param localizationCallback the callback implementation
     */
    public void setLocalizationCallback(LocalizationCallbacks localizationCallback) {
        // Passing null keeps the previous callback rather than clearing it.
        if (localizationCallback == null)
            return;
        this.localizationCallback = new WeakReference<>(localizationCallback);
    }

    /**
     * @return the current localization callback
     */
    public WeakReference<LocalizationCallbacks> getLocalizationCallback() {
        return localizationCallback;
    }

    public String getRegString(Context ctx, LocalizationCallbacks localizationCallback, int resId) {
        String val = ctx.getString(resId);
        if (localizationCallback != null) {
            // The callback is keyed by the resource entry name, not the id
            String name = ctx.getResources().getResourceEntryName(resId);
            String localized = localizationCallback.onLocalize(name);
            // A null from the callback falls back to the app's own resource string.
            if (localized != null) {
                val = localized;
            }
        }
        return val;
    }
}
