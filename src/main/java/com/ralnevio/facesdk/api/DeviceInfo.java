/*
 * Collects device and camera details into JSON that describes the environment of a face session.
 * fillDeviceInfo reads the public static fields at call time, so callers must assign userId,
 * hostAppId, hostAppVersion, cameraId, cameraInfo and location beforehand. Entries for cameraInfo
 * are built with addCameraInfo. getUserId supplies a per-install identifier kept in the default
 * shared preferences, but it does not set the userId field itself.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Size;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.FaceSDK;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceInfo {
    public static int getBatteryLevel(final Context context) {
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, 0 to 100.
        BatteryManager bm = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static Location location = null;
    public static JSONArray cameraInfo;
    public static String cameraId;
    /**
     * Adds to the given object when one is passed, else to a new one. org.json's put with a null
     * value removes the key, so unset static fields are simply left out. A JSONException stops
     * filling at that point, and the partly filled object is returned.
     */
    public static JSONObject fillDeviceInfo(int displayBrightness, int batteryLevel, JSONObject jsonInfo) {
        if (jsonInfo == null) {
            jsonInfo = new JSONObject();
        }

        try {
            jsonInfo.put("platform","Android");
            jsonInfo.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            jsonInfo.put("sdkVersion", FaceSDK.Instance().getFaceSdkVersion());
            jsonInfo.put("hostAppVersion", hostAppVersion);
            jsonInfo.put("hostAppId", hostAppId);
            jsonInfo.put("deviceModel", Build.MODEL);
            jsonInfo.put("displayBrightness", displayBrightness);
            jsonInfo.put("batteryLevel", batteryLevel);

            JSONObject currentCameraInfo = new JSONObject();
            try {
                currentCameraInfo.put("cameraID", cameraId);
            } catch (JSONException e) {
                e.printStackTrace();
                // A null here makes the following put leave currentCameraInfo out instead of
                // sending an empty object.
                currentCameraInfo = null;
            }
            jsonInfo.put("currentCameraInfo", currentCameraInfo);

            jsonInfo.put("cameraState", cameraInfo);
            jsonInfo.put("userID", userId);

            // Location is optional and is written as lon and lat.
            if (location != null) {
                JSONObject locationObj = new JSONObject();
                locationObj.put("lon", location.getLongitude());
                locationObj.put("lat", location.getLatitude());
                jsonInfo.put("location", locationObj);
            }

        } catch (JSONException e) {
            RegulaLog.e(e);
        }

        return jsonInfo;
    }

    /**
     * Appends one camera object to camerasInfo; resolutions become strings such as 1920x1080, and
     * a null array gives an empty list.
     */
    public static void addCameraInfo(JSONArray camerasInfo,
                               String cameraId,
                               String facing,
                               int orientation,
                               int hardwareLevel,
                               Size[] resolution,
                               float focalLength,
                               float horizontalViewAngle,
                               float verticalViewAngle,
                               int minIso,
                               int maxIso) {
        JSONObject cameraInfo = new JSONObject();

        try {
            cameraInfo.put("cameraID", cameraId);
            cameraInfo.put("facing", facing);
            cameraInfo.put("orientation", orientation);
            cameraInfo.put("hardwareLevel", hardwareLevel);
            cameraInfo.put("focalLength", focalLength);
            cameraInfo.put("horizontalViewAngle", horizontalViewAngle);
            cameraInfo.put("verticalViewAngle", verticalViewAngle);
            cameraInfo.put("maxISO", maxIso);
            cameraInfo.put("minISO", minIso);

            JSONArray resolutionArray = new JSONArray();
            if(resolution != null)
                for(Size r : resolution)
                    resolutionArray.put(r.getWidth() + "x" + r.getHeight());

            cameraInfo.put("resolution", resolutionArray);

            camerasInfo.put(cameraInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getUserId(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = sp.getString("RGLUserID", null);
        // The first call creates a random UUID and stores it under RGLUserID; apply writes it
        // asynchronously, and later calls return the stored value.
        if(userId == null) {
            userId = UUID.randomUUID().toString();
            sp.edit().putString("RGLUserID", userId).apply();
        }

        return userId;
    }
    public static String userId;

    public static String hostAppId;
    public static String hostAppVersion;
}
