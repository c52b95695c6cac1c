/*
 * Carries the camera and timing settings for face capture and moves them across a Parcel. Callers
 * fill a Builder and call build(). The constructor passes the camera fields to CameraConfiguration
 * and turns a non-positive timeout or hold-still duration into null. writeToParcel writes the
 * superclass fields and then the two floats, using -1 for null. FaceCaptureConfigurationCreator
 * reads them back in the same order through a new Builder, so an unset value goes from null to -1
 * and back to null.
 */
package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevio.facesdk.fragment.FaceUiFragment;

public final class FaceCaptureConfiguration extends CameraConfiguration {
    private final Float timeout;
    private final Float holdStillDuration;

    public static final Parcelable.Creator<FaceCaptureConfiguration> CREATOR = new FaceCaptureConfigurationCreator();

    protected FaceCaptureConfiguration(FaceCaptureConfiguration.Builder builder) {
        super(builder.cameraId, builder.cameraSwitchEnabled, builder.uiFragmentClass, builder.torchButtonEnabled, builder.closeButtonEnabled, builder.copyright);
        // Zero or below means unset. For example, setTimeout(0) and the default -1 both give a
        // null timeout.
        this.timeout = builder.timeout > 0 ? builder.timeout : null;
        this.holdStillDuration = builder.holdStillDuration > 0 ? builder.holdStillDuration : null;
    }

    public Float getHoldStillDuration() {
        return holdStillDuration;
    }

    public Float getTimeout() {
        return timeout;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // These two writes must stay in the same order as setTimeout and setHoldStillDuration in
        // the creator.
        dest.writeFloat(timeout != null ? timeout : -1);
        dest.writeFloat(holdStillDuration != null ? holdStillDuration : -1);
    }

    public static class Builder {
        private int cameraId = -1;
        private boolean cameraSwitchEnabled;
        private boolean torchButtonEnabled = true;
        private boolean closeButtonEnabled = true;
        private boolean copyright = true;
        private Class uiFragmentClass;
        private float timeout = -1;
        private float holdStillDuration = -1;

        public FaceCaptureConfiguration build() {
            return new FaceCaptureConfiguration(this);
        }

        public FaceCaptureConfiguration.Builder registerUiFragmentClass(Class<? extends FaceUiFragment> uiFragmentClass) {
            this.uiFragmentClass = uiFragmentClass;
            return self();
        }

        /**
         * Returns this builder, which lets every setter chain.
         */
        public FaceCaptureConfiguration.Builder self() {
            return this;
        }

        public FaceCaptureConfiguration.Builder setCameraId(int cameraId) {
            this.cameraId = cameraId;
            return self();
        }

        public FaceCaptureConfiguration.Builder setCameraSwitchEnabled(boolean cameraSwitchEnabled) {
            this.cameraSwitchEnabled = cameraSwitchEnabled;
            return self();
        }

        public FaceCaptureConfiguration.Builder setCloseButtonEnabled(boolean closeButtonEnabled) {
            this.closeButtonEnabled = closeButtonEnabled;
            return self();
        }

        public FaceCaptureConfiguration.Builder setCopyright(boolean copyright) {
            this.copyright = copyright;
            return self();
        }

        public FaceCaptureConfiguration.Builder setHoldStillDuration(float holdStillDuration) {
            this.holdStillDuration = holdStillDuration;
            return self();
        }

        public FaceCaptureConfiguration.Builder setTimeout(float timeout) {
            this.timeout = timeout;
            return self();
        }

        public FaceCaptureConfiguration.Builder setTorchButtonEnabled(boolean torchButtonEnabled) {
            this.torchButtonEnabled = torchButtonEnabled;
            return self();
        }
    }
}
