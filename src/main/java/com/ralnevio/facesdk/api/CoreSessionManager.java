/*
 * Drives one native liveness session held in a static field shared by all callers. initSession
 * creates it and sends the resource data as operation 1; startSession builds the JSON config for
 * operation 2; processFrame and abortSession send operation 3; deinitSession sends operation 4 and
 * clears the field. Every call except initSession returns null until a session exists, and
 * initSession returns null while one does, so init comes first and deinit must run before a new
 * init.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.utils.RegulaLog;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

abstract class CoreSessionManager {
    /**
     * Null before init and after deinit; assigned only in initSession.
     */
    private static LivenessNativeBridge session;

    static DetectorResponse abortSession() {
        RegulaLog.d("abort session");
        LivenessNativeBridge livenessNativeBridge = session;
        if (livenessNativeBridge == null) {
            return null;
        }
        String params = "{\"abortSession\": true}";
        RegulaLog.d(String.format("params: %s", params));
        long startTime = System.currentTimeMillis();
        DetectorResponse result = livenessNativeBridge.process(3, null, params);
        RegulaLog.d(String.format("Core process time %s ms", Long.valueOf(System.currentTimeMillis() - startTime)));
        // The result text is cut to its first 3000 characters for the log.
        RegulaLog.d(String.format("Result abort session: %s", result.toString().length() > 3000 ? result.toString().substring(0, 3000) : result));
        return result;
    }

    static DetectorResponse initSession(byte[] resourceData) {
        // A second init while a session exists, or null resource data, returns null and leaves the
        // current session alone.
        if (session != null || resourceData == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            // Only the size goes into the JSON; the bytes are passed as the data argument.
            json.put("resourceDatSize", resourceData.length);
        } catch (JSONException e) {
            RegulaLog.e(e);
        }
        try {
            // If the constructor throws NullPointerException, the assignment never happens,
            // session stays null and init can be tried again.
            session = new LivenessNativeBridge();
        } catch (NullPointerException e) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        DetectorResponse result = session.process(1, resourceData, json.toString());
        RegulaLog.d("Init result, " + (System.currentTimeMillis() - startTime) + " ms: " + result);
        return result;
    }

    static DetectorResponse processFrame(byte[] inputImage, String params) {
        if (session == null) {
            return null;
        }
        // Pads the buffer to a multiple of 4 with zero bytes; for example 10 bytes become 12. A
        // null frame passes unchanged.
        if (inputImage != null && inputImage.length % 4 != 0) {
            RegulaLog.d("Frame buffer length is not a multiple of 4");
            ByteBuffer padded = ByteBuffer.wrap(new byte[(inputImage.length + (4 - (inputImage.length % 4)))]);
            padded.put(inputImage);
            inputImage = padded.array();
        }
        RegulaLog.d(String.format("Frame params: %s", params));
        long startTime = System.currentTimeMillis();
        DetectorResponse result = session.process(3, inputImage, params);
        RegulaLog.d(String.format("Performance: Core process time %s ms", Long.valueOf(System.currentTimeMillis() - startTime)));
        RegulaLog.d(String.format("Result: %s", result.toString().length() > 3000 ? result.toString().substring(0, 3000) : result));
        return result;
    }

    /**
     * Config keys from the backend response are kept, and the values set here overwrite them;
     * optional tuning values are written only when non-null.
     */
    static DetectorResponse startSession(LivenessRawResponse response, int frameWidth, int frameHeight, int rotationAngle, int displayBrightness, int batteryLevel, float fov, float focalLength, Float normalTimeout, Integer minBrightness, Float minHoldStillFraction, Integer messageQueueSize, Float holdStillNormalTimeout) {
        if (session == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            if (response != null) {
                // Starts from the backend response when given. If it cannot be parsed, the empty
                // object is used and still gets the config and metadata below.
                try {
                    json = new JSONObject(response.responseJson);
                } catch (JSONException e) {
                    RegulaLog.e(e);
                }
            }
            JSONObject config = json.optJSONObject("config");
            // Scenario is 0 when the response carried a config, and 1 when the config is built
            // here, which also covers a null or unparsable response.
            int scenario = 0;
            if (config == null) {
                config = new JSONObject();
                json.put("config", config);
                scenario = 1;
            }
            config.put("scenario", scenario);
            config.put("frameWidth", frameWidth);
            config.put("frameHeight", frameHeight);
            config.put("fov", fov);
            config.put("focalLength", focalLength);
            config.put("numChannels", 3);
            config.put("rotationAngle", rotationAngle);
            config.put("debugOutput", true);
            if (minBrightness != null) {
                config.put("minBrightness", minBrightness);
            }
            if (minHoldStillFraction != null) {
                config.put("minHoldStillFraction", minHoldStillFraction);
            }
            if (messageQueueSize != null) {
                config.put("messageQueueSize", messageQueueSize);
            }
            // timeouts arrive in seconds, the core expects milliseconds
            if (holdStillNormalTimeout != null) {
                // Example: 2.5 seconds becomes 2500; the cast drops any fraction of a millisecond.
                config.put("holdStillNormalTimeoutMs", (int) (holdStillNormalTimeout * 1000.0f));
            }
            if (normalTimeout != null) {
                config.put("normalTimeoutMs", (int) (normalTimeout * 1000.0f));
            }
            JSONObject metadata = json.optJSONObject("metadata");
            if (metadata == null) {
                metadata = new JSONObject();
                json.put("metadata", metadata);
            }
            // fillDeviceInfo gets the brightness, battery level and the metadata object, which
            // keeps any fields the backend response already had.
            DeviceInfo.fillDeviceInfo(displayBrightness, batteryLevel, metadata);
        } catch (JSONException e) {
            RegulaLog.e(e);
        }
        String params = json.toString();
        RegulaLog.d("Start new session with: " + params);
        DetectorResponse result = session.process(2, null, params);
        RegulaLog.d("Start new session result: " + result);
        return result;
    }

    static DetectorResponse deinitSession() {
        if (session == null) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        DetectorResponse result = session.process(4, null, null);
        long endTime = System.currentTimeMillis();
        RegulaLog.d("Deinit result: " + result);
        RegulaLog.d("Deinit time, ms: " + (endTime - startTime));
        // Cleared whatever the native result is, so the next initSession can create a new session.
        session = null;
        return result;
    }
}
