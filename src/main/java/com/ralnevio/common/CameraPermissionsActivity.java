package com.ralnevio.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.ralnevio.common.utils.PermissionUtil;
import com.ralnevio.common.utils.RegulaLog;

/**
 * Asks for the CAMERA permission when the app does not hold it yet, then starts the screen named
 * by the "camActivityType" extra (an Activity class) with all extras of its own intent plus
 * "PermissionGranted" and "AnyCameraAvailable" (booleans), and finishes. The screen is started
 * whether or not the permission was granted: it shows the error itself.
 */
public class CameraPermissionsActivity extends CommonBaseActivity {
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionUtil.isPermissionGranted(this, Manifest.permission.CAMERA)) {
            startCameraActivity(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        // An empty result means the request was interrupted, which counts as refused.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        startCameraActivity(granted);
    }

    private void startCameraActivity(boolean permissionGranted) {
        Class<?> activityType = (Class<?>) getIntent().getSerializableExtra("camActivityType");
        RegulaLog.d("Camera permission granted: " + permissionGranted + ", starting " + activityType);
        Intent intent = new Intent(this, activityType);
        intent.putExtras(getIntent());
        intent.putExtra("PermissionGranted", permissionGranted);
        intent.putExtra("AnyCameraAvailable", Camera.getNumberOfCameras() > 0);
        startActivity(intent);
        finish();
    }
}
