/*
 * Carries liveness session settings and moves them across a Parcel. The Builder collects the
 * values, and the constructor keeps them, except that it forces camera switching and the torch
 * button off. writeToParcel writes the superclass fields, then attempts, location tracking,
 * processing fragment class, recording flag and tag. The skip steps follow as a count and then
 * their enum ordinals. LivenessConfigurationCreator reads everything in that order and calls
 * readSkipSteps to turn the ordinals back into LivenessSkipStep values.
 */
package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevio.facesdk.enums.LivenessSkipStep;
import com.ralnevio.facesdk.fragment.BaseFaceLivenessProcessingFragment;
import com.ralnevio.facesdk.fragment.FaceUiFragment;

public final class LivenessConfiguration extends CameraConfiguration {
    private final Class processingFragment;
    private final String tag;
    private final int attemptsCount;
    private final boolean locationTrackingEnabled;
    private final boolean recordingProcess;
    private final LivenessSkipStep[] skipSteps;

    public static final Parcelable.Creator<LivenessConfiguration> CREATOR = new LivenessConfigurationCreator();

    protected LivenessConfiguration(Builder builder) {
        // Camera switching and the torch button are always passed as false, whatever the builder
        // holds.
        super(builder.cameraId, false, builder.uiFragmentClass, false, builder.closeButtonEnabled, builder.copyright);
        this.attemptsCount = builder.attemptsCount;
        this.locationTrackingEnabled = builder.locationTrackingEnabled;
        this.processingFragment = builder.processingFragmentClass;
        this.recordingProcess = builder.recordingProcess;
        this.tag = builder.tag;
        this.skipSteps = builder.skipSteps;
    }

    public int getAttemptsCount() {
        return attemptsCount;
    }

    public Class<? extends BaseFaceLivenessProcessingFragment> getProcessingFragment() {
        return processingFragment;
    }

    /**
     * Returns the stored array itself. It is empty by default but is null if setSkipStep was given
     * null.
     */
    public LivenessSkipStep[] getSkipStep() {
        return skipSteps;
    }

    public String getTag() {
        return tag;
    }

    public boolean isLocationTrackingEnabled() {
        return locationTrackingEnabled;
    }

    public boolean isRecordingProcess() {
        return recordingProcess;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(getAttemptsCount());
        dest.writeString(String.valueOf(isLocationTrackingEnabled()));
        dest.writeSerializable(getProcessingFragment());
        dest.writeString(String.valueOf(isRecordingProcess()));
        dest.writeString(getTag());
        // The count goes first so the reader can size its buffer. A null array is sent as count 0
        // with an empty array, and so comes back empty rather than null.
        dest.writeInt(getSkipStep() != null ? getSkipStep().length : 0);
        int[] data = new int[skipSteps != null ? skipSteps.length : 0];
        if (skipSteps != null) {
            for (int i = 0; i < skipSteps.length; i++) {
                // Steps travel by ordinal, so both ends depend on the same LivenessSkipStep
                // declaration order. For example, the second declared step is written as 1.
                data[i] = skipSteps[i].ordinal();
            }
        }
        dest.writeIntArray(data);
    }

    public static class Builder {

        private int cameraId = -1;
        private boolean closeButtonEnabled = true;
        private Class processingFragmentClass;
        private Class uiFragmentClass;
        private String tag;
        private boolean locationTrackingEnabled = true;
        /**
         * Stays 0 unless setAttemptsCount receives a positive value.
         */
        private int attemptsCount;
        private boolean recordingProcess = true;
        private LivenessSkipStep[] skipSteps = new LivenessSkipStep[]{};
        private boolean copyright = true;

        /**
         * Reads an int array of the given length, which must equal the length stored in the
         * parcel. Each ordinal is mapped back through LivenessSkipStep.values(); an ordinal
         * outside that range throws ArrayIndexOutOfBoundsException.
         */
        static Builder readSkipSteps(Builder builder, int length, Parcel source) {
            int[] ordinals = new int[length];
            source.readIntArray(ordinals);
            LivenessSkipStep[] steps = new LivenessSkipStep[ordinals.length];
            for (int i = 0; i < length; i++) {
                steps[i] = LivenessSkipStep.values()[ordinals[i]];
            }
            builder.skipSteps = steps;
            return builder;
        }

        public LivenessConfiguration build() {
            return new LivenessConfiguration(this);
        }

        public LivenessConfiguration.Builder registerProcessingFragment(Class<? extends BaseFaceLivenessProcessingFragment> processingFragmentClass) {
            this.processingFragmentClass = processingFragmentClass;
            return this;
        }

        public LivenessConfiguration.Builder registerUiFragmentClass(Class<? extends FaceUiFragment> uiFragmentClass) {
            this.uiFragmentClass = uiFragmentClass;
            return this;
        }

        public LivenessConfiguration.Builder setAttemptsCount(int attemptsCount) {
            // Zero and negative counts are ignored and keep the previous value. For example,
            // setAttemptsCount(3) followed by setAttemptsCount(-1) leaves 3.
            if (attemptsCount > 0) {
                this.attemptsCount = attemptsCount;
            }
            return this;
        }

        public LivenessConfiguration.Builder setCloseButtonEnabled(boolean closeButtonEnabled) {
            this.closeButtonEnabled = closeButtonEnabled;
            return this;
        }

        public LivenessConfiguration.Builder setCopyright(boolean copyright) {
            this.copyright = copyright;
            return this;
        }

        public LivenessConfiguration.Builder setLocationTrackingEnabled(boolean locationTrackingEnabled) {
            this.locationTrackingEnabled = locationTrackingEnabled;
            return this;
        }

        public LivenessConfiguration.Builder setRecordingProcess(boolean recordingProcess) {
            this.recordingProcess = recordingProcess;
            return this;
        }

        /**
         * Stores the session id as the tag, exactly as setTag does.
         */
        @Deprecated
        public LivenessConfiguration.Builder setSessionId(String sessionId) {
            return setTag(sessionId);
        }

        /**
         * Stores the varargs array as given; calling it with no arguments sets an empty array.
         */
        public LivenessConfiguration.Builder setSkipStep(LivenessSkipStep... skipSteps) {
            this.skipSteps = skipSteps;
            return this;
        }

        public LivenessConfiguration.Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }
    }
}
