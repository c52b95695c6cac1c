package com.ralnevio.facesdk.fragment;

import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;

import com.ralnevio.facesdk.R;

/**
 * Default camera screen UI: close button, light and camera swap buttons, and the hint text just
 * above the oval.
 */
public final class FaceDefaultUiFragment extends FaceUiFragment {
    private Guideline topNotificationGuideline;

    @LayoutRes
    @Override
    protected int getResourceLayoutId() {
        return R.layout.facesdk_fragment_default_ui;
    }

    @Override
    protected View getCloseButton(View rootView) {
        return rootView.findViewById(R.id.exitBtn);
    }

    @Override
    protected View getLightButton(@NonNull View rootView) {
        return rootView.findViewById(R.id.lightBtn);
    }

    @Override
    protected View getCameraSwapButton(@NonNull View rootView) {
        return rootView.findViewById(R.id.swapCameraBtn);
    }

    @Override
    protected TextView getNotificationTextView(@NonNull View rootView) {
        return rootView.findViewById(R.id.notificationTv);
    }

    @Override
    protected void initUI(View rootView) {
        super.initUI(rootView);
        topNotificationGuideline = rootView.findViewById(R.id.topNotificationGuideline);
    }

    /**
     * The notification's bottom is tied to the guideline, so moving the guideline to the oval's
     * top keeps the hint just above the oval. The rect is in the face area view's pixels, which
     * match this fragment's only when both views share the same origin.
     */
    @Override
    public void onFaceAreaViewPositionUpdated(RectF ovalRect) {
        topNotificationGuideline.setGuidelineBegin((int) ovalRect.top);
    }
}
