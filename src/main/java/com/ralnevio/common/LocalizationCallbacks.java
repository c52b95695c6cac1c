package com.ralnevio.common;

/**
 * Lets the host app replace the SDK's strings.
 */
public interface LocalizationCallbacks {
    /**
     * @param key the resource entry name of the string, e.g. "hint_fit2"
     * @return the text to show instead, or null to keep the SDK's own string
     */
    String onLocalize(String key);
}
