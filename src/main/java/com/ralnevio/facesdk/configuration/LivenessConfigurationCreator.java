/*
 * Rebuilds a LivenessConfiguration in the order LivenessConfiguration.writeToParcel writes it. The
 * camera id, camera switch and torch values are read only to move the read position forward. As a
 * result the rebuilt configuration gets the Builder's default camera id of -1. Switch and torch
 * come out false because the constructor always sets them that way.
 */
package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

final class LivenessConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        // Read and discard the camera id, camera switch and torch flags
        source.readInt();
        Boolean.parseBoolean(source.readString());
        Boolean.parseBoolean(source.readString());
        // Java evaluates arguments left to right. So the builder chain reads its fields first,
        // then the skip-step count is read, and only then does readSkipSteps read the ordinal
        // array.
        return LivenessConfiguration.Builder.readSkipSteps(new LivenessConfiguration.Builder()
                        .setCloseButtonEnabled(Boolean.parseBoolean(source.readString()))
                        .setCopyright(Boolean.parseBoolean(source.readString()))
                        .registerUiFragmentClass((Class) source.readSerializable())
                        .setAttemptsCount(source.readInt())
                        .setLocationTrackingEnabled(Boolean.parseBoolean(source.readString()))
                        .registerProcessingFragment((Class) source.readSerializable())
                        .setRecordingProcess(Boolean.parseBoolean(source.readString()))
                        .setTag(source.readString())
                , source.readInt(), source)
                .build();
    }

    @Override
    public final Object[] newArray(int size) {
        return new LivenessConfiguration[size];
    }
}
