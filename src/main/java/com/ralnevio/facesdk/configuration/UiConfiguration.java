/*
 * Holds the look of the SDK screens in four enum-keyed maps: colors, fonts, font sizes and images.
 * Builder fills these maps, and build copies them into a configuration that does not change
 * afterwards. Screens call the apply methods with their Resources, and each method looks up its
 * key. When nothing was set, colors and images fall back to a library resource picked by
 * defaultColor or defaultImage. Fonts have no fallback, and getDrawable gives each view its own
 * copy of a set image.
 */
package com.ralnevio.facesdk.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;

import java.util.EnumMap;
import java.util.Map;

/**
 * Colors, fonts and images of the SDK screens. Anything not set falls back to the library's own
 * resources; a font not set leaves the view as its layout styled it.
 */
public final class UiConfiguration {
    private final Map<CustomizationColor, Integer> colors;
    private final Map<CustomizationFont, Typeface> fonts;
    private final Map<CustomizationFont, Integer> fontSizes;
    private final Map<CustomizationImage, Drawable> images;

    /**
     * Copies the builder's maps, so later Builder calls do not change a built configuration.
     * Copying an empty map works here only because the source is an EnumMap.
     */
    private UiConfiguration(Builder builder) {
        colors = new EnumMap<>(builder.colors);
        fonts = new EnumMap<>(builder.fonts);
        fontSizes = new EnumMap<>(builder.fontSizes);
        images = new EnumMap<>(builder.images);
    }

    /**
     * An unset key resolves the library color with a null theme. For example, with nothing set,
     * PROCESSING_SCREEN_PROGRESS gives facesdk_progress_bar.
     */
    public int getColor(CustomizationColor key, Resources resources) {
        Integer color = colors.get(key);
        return color != null ? color : ResourcesCompat.getColor(resources, defaultColor(key), null);
    }

    /**
     * A set color becomes a rounded button of that color; otherwise the library's button
     * drawable with its enabled and disabled states is used.
     */
    public void setButtonBackground(View button, Resources resources, CustomizationColor key) {
        Integer color = colors.get(key);
        if (color == null) {
            button.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.facesdk_button_drawable, null));
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // getDimension returns pixels, which is the unit setCornerRadius expects.
        background.setCornerRadius(resources.getDimension(R.dimen.facesdk_go_button_corner));
        button.setBackground(background);
    }

    public void setImageDrawable(ImageView view, Resources resources, CustomizationImage key) {
        view.setImageDrawable(getDrawable(key, resources));
    }

    /**
     * Puts the image at the start of the text.
     */
    public void setTextImageDrawable(TextView view, Resources resources, CustomizationImage key) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(getDrawable(key, resources), null, null, null);
    }

    /**
     * Typeface and size are applied separately, so a size without a font changes only the size.
     */
    public void setTextFont(CustomizationFont key, Context context, TextView view) {
        Typeface font = fonts.get(key);
        if (font != null) {
            view.setTypeface(font);
        }
        Integer size = fontSizes.get(key);
        if (size != null) {
            // The size is in sp, so the user's font scale still applies.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Buttons use the same lookup as plain text.
     */
    public void setButtonTextFont(CustomizationFont key, Context context, TextView button) {
        setTextFont(key, context, button);
    }

    /**
     * Each view gets its own copy of a set drawable, so two screens never share its state.
     */
    private Drawable getDrawable(CustomizationImage key, Resources resources) {
        Drawable drawable = images.get(key);
        if (drawable == null) {
            return ResourcesCompat.getDrawable(resources, defaultImage(key), null);
        }
        Drawable.ConstantState state = drawable.getConstantState();
        // A drawable without a constant state cannot be copied, so it is returned as is and shared
        // by every view that uses it.
        return state != null ? state.newDrawable(resources).mutate() : drawable;
    }

    /**
     * Maps each color key to its library color, and several keys share one resource.
     */
    private static int defaultColor(CustomizationColor key) {
        switch (key) {
            case CAMERA_SCREEN_STROKE_NORMAL:
                return R.color.facesdk_overlay_border_default;
            case CAMERA_SCREEN_STROKE_ACTIVE:
                return R.color.facesdk_overlay_border_active;
            case CAMERA_SCREEN_SECTOR_TARGET:
                return R.color.facesdk_sector_view_target_sector_fill;
            case CAMERA_SCREEN_SECTOR_ACTIVE:
                return R.color.facesdk_sector_view_current_sector_fill_active;
            case PROCESSING_SCREEN_BACKGROUND:
                return R.color.facesdk_processing_background;
            case PROCESSING_SCREEN_PROGRESS:
                return R.color.facesdk_progress_bar;
            case ONBOARDING_SCREEN_START_BUTTON_BACKGROUND:
            case RETRY_SCREEN_RETRY_BUTTON_BACKGROUND:
                return R.color.facesdk_button_enabled;
            case ONBOARDING_SCREEN_TITLE_LABEL_TEXT:
            case PROCESSING_SCREEN_TITLE:
            case RETRY_SCREEN_TITLE_LABEL_TEXT:
                return R.color.facesdk_text;
            case ONBOARDING_SCREEN_MESSAGE_LABEL_TEXT:
            case RETRY_SCREEN_HINT_LABELS_TEXT:
                return R.color.facesdk_text_grey;
            default:
                // Screen backgrounds, and button titles drawn on the button color.
                return R.color.facesdk_main_background;
        }
    }

    /**
     * Maps each image key to its library drawable.
     */
    private static int defaultImage(CustomizationImage key) {
        switch (key) {
            case ONBOARDING_SCREEN_ILLUMINATION:
                return R.drawable.facesdk_start_illumination;
            case ONBOARDING_SCREEN_ACCESSORIES:
                return R.drawable.facesdk_start_accessories;
            case ONBOARDING_SCREEN_CAMERA_LEVEL:
                return R.drawable.facesdk_start_camera;
            case RETRY_SCREEN_HINT_ENVIRONMENT:
                return R.drawable.facesdk_lighting;
            case RETRY_SCREEN_HINT_SUBJECT:
                return R.drawable.facesdk_expression;
            case SUCCESS_SCREEN_IMAGE:
                return R.drawable.facesdk_verify;
            default:
                // The close buttons of every screen.
                return R.drawable.ic_cross;
        }
    }

    /**
     * Collects settings in mutable maps, and a later set for the same key replaces the earlier
     * value.
     */
    public static class Builder {
        private final Map<CustomizationColor, Integer> colors = new EnumMap<>(CustomizationColor.class);
        private final Map<CustomizationFont, Typeface> fonts = new EnumMap<>(CustomizationFont.class);
        private final Map<CustomizationFont, Integer> fontSizes = new EnumMap<>(CustomizationFont.class);
        private final Map<CustomizationImage, Drawable> images = new EnumMap<>(CustomizationImage.class);

        /**
         * Each build makes a new configuration from the current maps, so one Builder can make
         * several configurations.
         */
        public UiConfiguration build() {
            return new UiConfiguration(this);
        }

        /**
         * color is a color value, not a resource id, because getColor returns it in place of a
         * resolved resource color.
         */
        public UiConfiguration.Builder setColor(CustomizationColor key, int color) {
            colors.put(key, color);
            return this;
        }

        /**
         * Leaves any size set earlier for the key in place.
         */
        public UiConfiguration.Builder setFont(CustomizationFont key, Typeface font) {
            fonts.put(key, font);
            return this;
        }

        /**
         * The size is in scaled pixels (sp).
         */
        public UiConfiguration.Builder setFont(CustomizationFont key, Typeface font, int size) {
            // A size set this way stays even if the two-argument overload later replaces the
            // typeface.
            fontSizes.put(key, size);
            return setFont(key, font);
        }

        public UiConfiguration.Builder setImage(CustomizationImage key, Drawable image) {
            images.put(key, image);
            return this;
        }

        /**
         * The bitmap is wrapped with the system Resources, so the drawable's density comes from
         * the system, not from the app.
         */
        public UiConfiguration.Builder setImage(CustomizationImage key, Bitmap image) {
            return setImage(key, new BitmapDrawable(Resources.getSystem(), image));
        }
    }
}
