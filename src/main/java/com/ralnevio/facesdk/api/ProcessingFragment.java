/*
 * Shows the processing screen: a layout with a progress bar whose background and spinner colors
 * come from the SDK's UI configuration and are reapplied each time that configuration changes. The
 * screen has no close button.
 */
package com.ralnevio.facesdk.api;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.fragment.BaseUiFragment;

public final class ProcessingFragment extends BaseUiFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.facesdk_fragment_capture_processing, container, false);
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);

        // LiveData delivers its latest value once the view lifecycle is started, so the colors are
        // set without waiting for a change.
        Observer<UiConfiguration> observer = uiConfiguration -> {
            rootView.setBackgroundColor(uiConfiguration.getColor(CustomizationColor.PROCESSING_SCREEN_BACKGROUND, getResources()));
            // SRC_ATOP tints the indeterminate drawable's visible pixels with the color, keeping
            // its shape and transparency.
            progressBar.getIndeterminateDrawable().setColorFilter(uiConfiguration.getColor(CustomizationColor.PROCESSING_SCREEN_PROGRESS, getResources()), PorterDuff.Mode.SRC_ATOP);
        };

        // Bound to this view's lifecycle, so updates stop once the view is destroyed.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(getViewLifecycleOwner(), observer);
        return rootView;
    }

    @Override
    protected final View getCloseButton(View view) {
        return null;
    }
}
