/*
 * Builds a FaceSdkBackend for a context, which loads resources and initializes the core session.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;

public abstract class FaceSdkBackendFactory {
    //region [Static Methods]
    public static FaceSdkBackend create(Context context) {
        return new FaceSdkBackend(context);
    }
    //endregion
}
