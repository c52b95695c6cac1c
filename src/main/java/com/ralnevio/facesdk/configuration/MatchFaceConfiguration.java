package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of a match faces call. It holds no values yet, so nothing is written to a parcel.
 */
public final class MatchFaceConfiguration implements Parcelable {
    public static final Parcelable.Creator<MatchFaceConfiguration> CREATOR = new MatchFaceConfigurationCreator();

    private MatchFaceConfiguration() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static class Builder {
        public MatchFaceConfiguration build() {
            return new MatchFaceConfiguration();
        }
    }
}
