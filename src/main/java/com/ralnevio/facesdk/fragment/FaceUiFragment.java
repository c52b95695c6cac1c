package com.ralnevio.facesdk.fragment;

import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralnevio.facesdk.R;

/**
 * Base class for the camera screen's UI fragment, driven by the capture activity.
 * <p>
 * For rendering it exposes
 * {@link #getResourceLayoutId()} for layout to inflate.
 * {@link #getCloseButton(View)} for the button that closes the screen.
 * {@link #getLightButton(View)} for the button that toggles the light.
 * {@link #getCameraSwapButton(View)} for the button that switches the camera.
 * {@link #getNotificationTextView(View)} for the text that shows the hints.
 * </p>
 * The views are cached in initUI and used without null checks, so every getter must return a
 * view and the activity calls the methods below only once the view is created. The host activity
 * must implement {@link FaceUiListener}.
 */
public abstract class FaceUiFragment extends BaseUiFragment<FaceUiFragment.FaceUiListener> {
    private View closeButton;
    private View lightButton;
    private View cameraSwapButton;
    private TextView notificationTextView;

    /**
     * Implemented by the capture activity.
     */
    public interface FaceUiListener extends UiListener {
        void onLightClicked(boolean enable);

        void onCameraSwapClicked();

        boolean isFlashLightOn();
    }

    @LayoutRes
    protected abstract int getResourceLayoutId();

    protected abstract View getLightButton(@NonNull View rootView);

    protected abstract View getCameraSwapButton(@NonNull View rootView);

    protected abstract TextView getNotificationTextView(@NonNull View rootView);

    @Override
    protected void initUI(View rootView) {
        super.initUI(rootView);
        closeButton = getCloseButton(rootView);
        lightButton = getLightButton(rootView);
        cameraSwapButton = getCameraSwapButton(rootView);
        notificationTextView = getNotificationTextView(rootView);
        // The activity knows whether the light is on, so a click asks it and sets the opposite.
        lightButton.setOnClickListener(v -> onLightButtonClicked(!mUiListener.isFlashLightOn()));
        cameraSwapButton.setOnClickListener(v -> mUiListener.onCameraSwapClicked());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getResourceLayoutId(), container, false);
        initUI(rootView);
        return rootView;
    }

    /**
     * Switches the light: the notification takes the light or dark look, then the activity turns
     * the torch or the screen light on or off.
     */
    public void onLightButtonClicked(boolean enable) {
        notificationTextView.setBackgroundResource(enable ? R.drawable.facesdk_notification_view_background_white : R.drawable.facesdk_notification_view_background_dark);
        notificationTextView.setTextColor(ContextCompat.getColor(requireContext(), enable ? R.color.facesdk_notification_view_text_color_light_on : R.color.facesdk_notification_view_text_color_light_off));
        mUiListener.onLightClicked(enable);
    }

    /**
     * Clicks the light button, as the customization layer's torch button does.
     */
    public void lightBtnCallOnClick() {
        lightButton.callOnClick();
    }

    /**
     * Clicks the camera swap button, as the customization layer's swap button does.
     */
    public void cameraSwapBtnCallOnClick() {
        cameraSwapButton.callOnClick();
    }

    public void setLightVisibility(int visibility) {
        lightButton.setVisibility(visibility);
    }

    public void setCloseButtonVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    public void setCameraSwapButtonVisibility(int visibility) {
        cameraSwapButton.setVisibility(visibility);
    }

    public void setCameraSwapButtonEnable(boolean enable) {
        cameraSwapButton.setEnabled(enable);
    }

    /**
     * An empty text hides the notification, so no empty background is left on screen.
     */
    public void setNotificationStatusText(String text) {
        notificationTextView.setText(text);
        notificationTextView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
    }

    public void clearNotificationStatus() {
        setNotificationStatusText("");
    }

    /**
     * While the light is on the screen is at full brightness, which lights the face with the
     * front camera. Otherwise the given brightness, the activity's own, is restored.
     */
    public void setScreenBrightness(float screenBrightness) {
        Window window = requireActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = mUiListener.isFlashLightOn() ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : screenBrightness;
        window.setAttributes(params);
    }

    /**
     * Does nothing by default. Subclasses override it to place their views around the oval.
     *
     * @param ovalRect the target oval, in the face area view's pixels
     */
    public void onFaceAreaViewPositionUpdated(RectF ovalRect) {
    }

    /**
     * Does nothing by default. Subclasses override it to detach the observers they registered.
     */
    public void removeObserver() {
    }
}
