/*
 * Rebuilds a FaceCaptureConfiguration by reading each field in the order the configuration and its
 * superclass write them, feeding each one to a Builder. Booleans travel as strings, so anything
 * other than "true" in any letter case reads back as false.
 */
package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

final class FaceCaptureConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new FaceCaptureConfiguration.Builder()
                .setCameraId(source.readInt())
                .setCameraSwitchEnabled(Boolean.parseBoolean(source.readString()))
                .setTorchButtonEnabled(Boolean.parseBoolean(source.readString()))
                .setCloseButtonEnabled(Boolean.parseBoolean(source.readString()))
                .setCopyright(Boolean.parseBoolean(source.readString()))
                .registerUiFragmentClass((Class) source.readSerializable())
                .setTimeout(source.readFloat())
                .setHoldStillDuration(source.readFloat())
                .build();
    }

    @Override
    public final Object[] newArray(int size) {
        return new FaceCaptureConfiguration[size];
    }
}
