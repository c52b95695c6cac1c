package com.ralnevio.facesdk.enums;

/**
 * Text styles of the SDK screens that an app can replace through UiConfiguration.
 */
public enum CustomizationFont {
    ONBOARDING_SCREEN_START_BUTTON,
    ONBOARDING_SCREEN_TITLE_LABEL,
    ONBOARDING_SCREEN_MESSAGE_LABEL,
    PROCESSING_SCREEN,
    RETRY_SCREEN_RETRY_BUTTON,
    RETRY_SCREEN_TITLE_LABEL,
    RETRY_SCREEN_HINT_LABELS
}
