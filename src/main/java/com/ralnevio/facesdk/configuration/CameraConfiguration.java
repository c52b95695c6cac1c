package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevio.facesdk.fragment.FaceUiFragment;

/**
 * Camera and screen settings shared by the face capture and liveness configurations.
 */
public abstract class CameraConfiguration implements Parcelable {
    private final int cameraId;
    private final boolean cameraSwitchEnabled;
    private final Class uiFragmentClass;
    private final boolean torchButtonEnabled;
    private final boolean closeButtonEnabled;
    private final boolean copyright;

    protected CameraConfiguration(int cameraId, boolean cameraSwitchEnabled, Class uiFragmentClass, boolean torchButtonEnabled, boolean closeButtonEnabled, boolean copyright) {
        this.cameraId = cameraId;
        this.cameraSwitchEnabled = cameraSwitchEnabled;
        this.uiFragmentClass = uiFragmentClass;
        this.torchButtonEnabled = torchButtonEnabled;
        this.closeButtonEnabled = closeButtonEnabled;
        this.copyright = copyright;
    }

    /**
     * -1 means no camera chosen: the screen then takes the first front camera.
     */
    public int getCameraId() {
        return cameraId;
    }

    public Class<? extends FaceUiFragment> getRegisteredUiFragmentClass() {
        return uiFragmentClass;
    }

    public boolean hasCopyright() {
        return copyright;
    }

    public boolean isCameraSwitchEnabled() {
        return cameraSwitchEnabled;
    }

    public boolean isCloseButtonEnabled() {
        return closeButtonEnabled;
    }

    public boolean isTorchButtonEnabled() {
        return torchButtonEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the camera id, then the camera switch, torch, close button and copyright flags as
     * "true"/"false" strings, then the UI fragment class. The subclass creators read them back in
     * this order before their own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeString(String.valueOf(cameraSwitchEnabled));
        dest.writeString(String.valueOf(torchButtonEnabled));
        dest.writeString(String.valueOf(closeButtonEnabled));
        dest.writeString(String.valueOf(copyright));
        dest.writeSerializable(uiFragmentClass);
    }
}
