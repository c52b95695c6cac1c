package com.ralnevio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ralnevio.facesdk.ApiModelHelper;

/**
 * Base of the SDK's screens. Each one finishes itself when the app broadcasts the
 * "finishActivity" action (sent to the app's own package), so the SDK can close whatever screen
 * it has open.
 */
public abstract class CommonBaseActivity extends FragmentActivity {
    private static final String FINISH_ACTION = "finishActivity";

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(FINISH_ACTION);
        // From API 33 a receiver must say whether other apps may reach it; the broadcast comes
        // from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApiModelHelper.registerReceiver(this, finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
