/*
 * Returns a MatchFaceConfiguration built from Builder defaults, reading nothing from the Parcel.
 */
package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

final class MatchFaceConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new MatchFaceConfiguration.Builder().build();
    }

    @Override
    public final Object[] newArray(int size) {
        return new MatchFaceConfiguration[size];
    }
}
