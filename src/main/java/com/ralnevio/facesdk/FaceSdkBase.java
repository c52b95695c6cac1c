/*
 * Holds state shared across the face SDK: configuration, callbacks, the initialization and running
 * flags, and an optional external click listener. sendFinishBroadcast ends a session by clearing
 * the running flag and broadcasting a "finishActivity" intent limited to the app's own package.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralnevio.common.BaseRegulaSDK;
import com.ralnevio.facesdk.callback.FaceCaptureCallback;
import com.ralnevio.facesdk.callback.LivenessCallback;
import com.ralnevio.facesdk.callback.NotificationCallback;
import com.ralnevio.facesdk.configuration.Customization;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;

import java.lang.ref.WeakReference;

abstract class FaceSdkBase extends BaseRegulaSDK {
    protected WeakReference videoEncoderCompletionRef;
    protected Customization customization;
    protected NotificationCallback notificationCallback;
    protected FaceCaptureCallback faceCaptureCallback;
    protected LivenessCallback livenessCallback;
    protected LivenessConfiguration livenessConfiguration;
    protected boolean initialized;

    protected boolean running;

    protected String serviceUrl = null;

    /**
     * When non-null, ButtonClickListener calls it first on every button click.
     */
    protected View.OnClickListener externalClickListener;

    final void sendFinishBroadcast(Context context) {
        this.running = false;

        Intent finishActivityIntent = new Intent("finishActivity");
        // Limiting the intent to this package keeps other apps from receiving the finish signal.
        finishActivityIntent.setPackage(context.getPackageName());
        context.sendBroadcast(finishActivityIntent);
    }
}
