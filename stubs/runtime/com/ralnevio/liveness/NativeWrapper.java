/*
 * Stand-in for the liveness core, for tests only: no face engine is rebuilt here. It answers the
 * commands that LivenessNativeBridge sends (0 init, 1 start, 2 frame or abort, 3 deinit) from its
 * inputs, with the numbers that ResultCodeMapper and StatusCodeMapper read:
 * code 0 ok, 1 invalid input, 2 not initialised, 3 reset; frame status 0 in progress, 1 done, 2 timeout.
 *
 * Resource (Regula/faceSdkResource.dat): "LVRS", version (int32 BE, 1), payload length (int32 BE),
 * payload (UTF-8 JSON with the default tuning values), CRC32 of the payload (int32 BE).
 *
 * A frame is judged by plain rules: brightness is the mean of the Y plane, the face is the bounding
 * box of the Y samples that differ from the mean of the frame's border, and the box is checked
 * against the oval of the stage (ovals[0] in the normal stage, ovals[1] in the near stage), in the
 * frame turned upright by rotationAngle. Holding still for holdStillNormalTimeoutMs ends the normal
 * stage; with numSteps > 0 (liveness) the near stage then asks to move the face toward each target
 * sector (angle of the face centre from the oval centre, 0 = right, counter-clockwise) and back.
 * A session times out normalTimeoutMs after its start (the resource's timeoutMs when the start
 * config gives none). Time is SystemClock.elapsedRealtime().
 *
 * The package in "data" is the session facts as JSON, a newline, and the lowercase hex
 * HMAC-SHA256 of the JSON bytes keyed by the UTF-8 bytes of the session's publicKey.
 */
package com.ralnevio.liveness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NativeWrapper {
    public static final int CODE_OK = 0;
    public static final int CODE_INVALID = 1;
    public static final int CODE_NOT_INITIALIZED = 2;
    public static final int CODE_RESET = 3;

    public static final int STATUS_IN_PROGRESS = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_TIMEOUT = 2;

    /**
     * Shape read by LivenessNativeBridge through reflection.
     */
    public static final class Result {
        public int code;
        public String response;
        public byte[] data;

        Result(int code, String response, byte[] data) {
            this.code = code;
            this.response = response;
            this.data = data;
        }
    }

    // defaults from the resource
    private JSONObject defaults;

    // session
    private boolean active;
    private JSONObject facts;
    private String publicKey;
    private int frameWidth, frameHeight, rotation, uprightWidth, uprightHeight;
    private int numSectors, numSteps, minBrightness, holdStillMs, timeoutMs;
    private int[] targetSectors;
    private int[][] ovals;
    private long startTime, holdStart;
    private float lastCenterX = Float.NaN, lastCenterY = Float.NaN;
    private int stage, stepsDone, frames, faceFrames, finalStatus = STATUS_IN_PROGRESS;
    private boolean atTarget;
    private String finalResponse;
    private byte[] finalData;

    public NativeWrapper() {
    }

    public synchronized Result Process(Context context, int command, byte[] data, String config) {
        try {
            switch (command) {
                case 0:
                    return init(data, config);
                case 1:
                    return start(config);
                case 2:
                    if (config != null && new JSONObject(config).optBoolean("abortSession")) {
                        return abort();
                    }
                    return frame(data);
                case 3:
                    return deinit();
                default:
                    return error(CODE_INVALID, "unknown command " + command);
            }
        } catch (JSONException e) {
            return error(CODE_INVALID, e.getMessage());
        }
    }

    private Result init(byte[] data, String config) throws JSONException {
        if (data == null || config == null) {
            return error(CODE_INVALID, "no resource");
        }
        if (new JSONObject(config).optInt("resourceDatSize", -1) != data.length) {
            return error(CODE_INVALID, "resource size does not match resourceDatSize");
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        if (data.length < 16 || buffer.getInt() != 0x4C565253 || buffer.getInt() != 1) {
            return error(CODE_INVALID, "not a version 1 resource");
        }
        int length = buffer.getInt();
        if (length < 0 || length != data.length - 16) {
            return error(CODE_INVALID, "resource length mismatch");
        }
        CRC32 crc = new CRC32();
        crc.update(data, 12, length);
        if ((int) crc.getValue() != ByteBuffer.wrap(data, 12 + length, 4).getInt()) {
            return error(CODE_INVALID, "resource checksum mismatch");
        }
        defaults = new JSONObject(new String(data, 12, length, StandardCharsets.UTF_8));
        active = false;
        return new Result(CODE_OK, new JSONObject().put("resourceVersion", 1).toString(), null);
    }

    private Result start(String config) throws JSONException {
        if (defaults == null) {
            return error(CODE_NOT_INITIALIZED, "not initialized");
        }
        JSONObject root = new JSONObject(config == null ? "{}" : config);
        JSONObject cfg = root.optJSONObject("config");
        if (cfg == null || cfg.optInt("frameWidth") <= 0 || cfg.optInt("frameHeight") <= 0) {
            return error(CODE_INVALID, "no frame size in config");
        }
        frameWidth = cfg.getInt("frameWidth");
        frameHeight = cfg.getInt("frameHeight");
        rotation = ((cfg.optInt("rotationAngle") % 360) + 360) % 360;
        boolean portrait = rotation == 90 || rotation == 270;
        uprightWidth = portrait ? frameHeight : frameWidth;
        uprightHeight = portrait ? frameWidth : frameHeight;
        int scenario = cfg.optInt("scenario");
        numSectors = Math.max(1, Math.min(8, cfg.optInt("numSectors", defaults.getInt("numSectors"))));
        // the local capture scenario (1) has no near stage
        numSteps = scenario == 1 ? 0 : Math.max(0, cfg.optInt("numSteps", defaults.getInt("numSteps")));
        minBrightness = cfg.optInt("minBrightness", defaults.getInt("minBrightness"));
        holdStillMs = cfg.optInt("holdStillNormalTimeoutMs", defaults.getInt("holdStillMs"));
        timeoutMs = cfg.optInt("normalTimeoutMs", defaults.getInt("timeoutMs"));
        JSONArray targets = cfg.optJSONArray("targetSectors");
        targetSectors = new int[numSteps];
        for (int i = 0; i < numSteps; i++) {
            // without targets from the config they are spread evenly around the ring
            int sector = targets != null && i < targets.length() ? targets.getInt(i) : i * numSectors / numSteps;
            targetSectors[i] = ((sector % numSectors) + numSectors) % numSectors;
        }

        JSONArray ovalsJson = new JSONArray();
        ovals = new int[2][];
        double aspect = defaults.getDouble("ovalAspect");
        String[] sizes = {"innerOval", "outerOval"};
        for (int i = 0; i < 2; i++) {
            int axisX = (int) Math.round(defaults.getDouble(sizes[i]) * uprightWidth);
            int axisY = (int) Math.min(Math.round(axisX * aspect), Math.round(uprightHeight * 0.48));
            ovals[i] = new int[]{axisX, axisY, uprightWidth / 2, uprightHeight / 2};
            ovalsJson.put(new JSONObject().put("axisX", axisX).put("axisY", axisY)
                    .put("center", new JSONObject().put("x", ovals[i][2]).put("y", ovals[i][3])));
        }

        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        publicKey = hex(key);
        JSONArray targetsJson = new JSONArray();
        for (int sector : targetSectors) {
            targetsJson.put(sector);
        }
        facts = new JSONObject()
                .put("transactionId", root.optString("transactionId"))
                .put("nonce", cfg.optString("nonce"))
                .put("scenario", scenario)
                .put("frameWidth", frameWidth)
                .put("frameHeight", frameHeight)
                .put("numSectors", numSectors)
                .put("numSteps", numSteps)
                .put("targetSectors", targetsJson);
        startTime = SystemClock.elapsedRealtime();
        holdStart = -1;
        lastCenterX = lastCenterY = Float.NaN;
        stage = stepsDone = frames = faceFrames = 0;
        atTarget = false;
        finalStatus = STATUS_IN_PROGRESS;
        finalResponse = null;
        finalData = null;
        active = true;
        return new Result(CODE_OK, new JSONObject().put("ovals", ovalsJson).put("numSectors", numSectors)
                .put("numSteps", numSteps).toString(), null);
    }

    private Result frame(byte[] nv21) throws JSONException {
        if (defaults == null) {
            return error(CODE_NOT_INITIALIZED, "not initialized");
        }
        if (!active || nv21 == null || nv21.length < frameWidth * frameHeight * 3 / 2) {
            return error(CODE_RESET, "no session or frame does not match the session's frame size");
        }
        if (finalStatus != STATUS_IN_PROGRESS) {
            return new Result(CODE_OK, finalResponse, finalData);
        }
        long now = SystemClock.elapsedRealtime();
        frames++;

        // Y plane: brightness, border mean, and the samples that differ from the border
        final int step = 2;
        long sum = 0, border = 0;
        int samples = 0, borderCount = 0;
        for (int y = 0; y < frameHeight; y += step) {
            for (int x = 0; x < frameWidth; x += step) {
                int v = nv21[y * frameWidth + x] & 0xFF;
                sum += v;
                samples++;
                if (y < step || x < step || y >= frameHeight - step || x >= frameWidth - step) {
                    border += v;
                    borderCount++;
                }
            }
        }
        double brightness = (double) sum / samples;
        double borderMean = (double) border / borderCount;
        int threshold = defaults.getInt("diffThreshold");
        int[] columnHits = new int[(frameWidth + step - 1) / step];
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1, hits = 0;
        for (int y = 0; y < frameHeight; y += step) {
            for (int x = 0; x < frameWidth; x += step) {
                if (Math.abs((nv21[y * frameWidth + x] & 0xFF) - borderMean) > threshold) {
                    hits++;
                    columnHits[x / step]++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        int minHits = (int) Math.ceil(defaults.getDouble("minFaceFraction") * samples);
        int faces = countFaces(columnHits, minHits, Math.max(1, columnHits.length / 30));
        float[] box = null;
        if (hits >= minHits && faces > 0) {
            box = upright(minX, minY, maxX + step, maxY + step);
        }

        int message;
        float readiness = 0;
        int currSector = -1;
        if (timeoutMs > 0 && now - startTime >= timeoutMs) {
            return finish(STATUS_TIMEOUT, null, 0, 0, -1, brightness, box);
        } else if (brightness < minBrightness) {
            message = 8;
            holdStart = -1;
        } else if (box == null) {
            message = 1;
            holdStart = -1;
        } else if (faces > 1) {
            message = 6;
            holdStart = -1;
        } else {
            faceFrames++;
            int[] oval = ovals[stage];
            float height = box[3] - box[1];
            float dx = ((box[0] + box[2]) / 2 - oval[2]) / oval[0];
            float dy = ((box[1] + box[3]) / 2 - oval[3]) / oval[1];
            float offset = (float) Math.hypot(dx, dy);
            if (height < 1.2f * oval[1]) {
                message = 3;
                holdStart = -1;
            } else if (height > 2.3f * oval[1]) {
                message = 4;
                holdStart = -1;
            } else if (stage == 0) {
                if (Math.abs(dx) > 0.25f || Math.abs(dy) > 0.25f) {
                    message = 1;
                    holdStart = -1;
                } else {
                    message = 5;
                    float moved = (float) Math.hypot((box[0] + box[2]) / 2 - lastCenterX, (box[1] + box[3]) / 2 - lastCenterY);
                    if (holdStart < 0 || !(moved <= defaults.getDouble("moveThreshold") * oval[0])) {
                        holdStart = now;
                    }
                    readiness = holdStillMs <= 0 ? 1 : Math.min(1f, (float) (now - holdStart) / holdStillMs);
                    if (readiness >= 1) {
                        if (numSteps == 0) {
                            return finish(STATUS_DONE, nv21, 1, 0, -1, brightness, box);
                        }
                        // the near stage starts with the first target sector
                        stage = 1;
                        message = 0;
                        readiness = 0;
                    }
                }
            } else if (offset > 0.6f) {
                message = 1;
            } else if (offset < 0.15f) {
                if (atTarget) {
                    // back in the centre after the target sector: the step is done
                    atTarget = false;
                    stepsDone++;
                    if (stepsDone == numSteps) {
                        return finish(STATUS_DONE, nv21, 1, 0, -1, brightness, box);
                    }
                }
                message = 7;
            } else {
                // image y grows downwards, so it is negated for a counter-clockwise angle
                double angle = (Math.toDegrees(Math.atan2(-dy, dx)) + 360) % 360;
                currSector = (int) Math.round(angle / (360.0 / numSectors)) % numSectors;
                if (currSector == targetSectors[stepsDone]) {
                    atTarget = true;
                }
                message = atTarget ? 2 : 7;
            }
            if (stage == 1) {
                readiness = (stepsDone + (atTarget ? 0.5f : 0)) / numSteps;
            }
            lastCenterX = (box[0] + box[2]) / 2;
            lastCenterY = (box[1] + box[3]) / 2;
        }
        JSONObject reply = reply(STATUS_IN_PROGRESS, message, readiness, currSector, brightness, box);
        return new Result(CODE_OK, reply.toString(), null);
    }

    /**
     * Ends the session as done or timed out: the reply carries the package and publicKey, and
     * when done also images[0], the face cropped from the frame, upright, as base64 JPEG.
     */
    private Result finish(int status, byte[] nv21, float readiness, int message, int currSector, double brightness, float[] box) throws JSONException {
        finalStatus = status;
        JSONObject reply = reply(status, message, readiness, currSector, brightness, box);
        reply.put("publicKey", publicKey);
        if (status == STATUS_DONE) {
            reply.put("images", new JSONArray().put(faceImage(nv21, box)));
        }
        finalData = pack(status == STATUS_DONE, false);
        finalResponse = reply.toString();
        return new Result(CODE_OK, finalResponse, finalData);
    }

    private Result abort() throws JSONException {
        if (!active) {
            return new Result(CODE_OK, new JSONObject().put("processCommandRes", 0).put("status", STATUS_IN_PROGRESS).toString(), null);
        }
        active = false;
        JSONObject reply = new JSONObject()
                .put("processCommandRes", 0)
                .put("status", finalStatus)
                .put("publicKey", publicKey);
        return new Result(CODE_OK, reply.toString(), pack(finalStatus == STATUS_DONE, true));
    }

    private Result deinit() throws JSONException {
        if (defaults == null) {
            return error(CODE_NOT_INITIALIZED, "not initialized");
        }
        defaults = null;
        active = false;
        return new Result(CODE_OK, new JSONObject().put("processCommandRes", 0).toString(), null);
    }

    private JSONObject reply(int status, int message, float readiness, int currSector, double brightness, float[] box) throws JSONException {
        JSONObject reply = new JSONObject()
                .put("processCommandRes", 0)
                .put("status", status)
                .put("message", message)
                .put("processingStage", stage)
                .put("readiness", readiness)
                .put("currSector", currSector)
                // the normal stage reports sector 0, so the first target comes with the stage change
                .put("targetSector", stage == 0 ? 0 : targetSectors[Math.min(stepsDone, numSteps - 1)])
                .put("brightness", Math.round(brightness));
        if (box != null) {
            reply.put("facePosition", new JSONObject().put("x", box[0]).put("y", box[1])
                    .put("width", box[2] - box[0]).put("height", box[3] - box[1]));
        }
        return reply;
    }

    /**
     * Session facts, a newline, and their HMAC-SHA256 keyed by publicKey.
     */
    private byte[] pack(boolean completed, boolean aborted) throws JSONException {
        facts.put("completed", completed)
                .put("aborted", aborted)
                .put("timedOut", finalStatus == STATUS_TIMEOUT)
                .put("stepsDone", stepsDone)
                .put("frames", frames)
                .put("faceFrames", faceFrames)
                .put("durationMs", SystemClock.elapsedRealtime() - startTime);
        byte[] body = facts.toString().getBytes(StandardCharsets.UTF_8);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(publicKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = hex(mac.doFinal(body)).getBytes(StandardCharsets.UTF_8);
            byte[] result = new byte[body.length + 1 + digest.length];
            System.arraycopy(body, 0, result, 0, body.length);
            result[body.length] = '\n';
            System.arraycopy(digest, 0, result, body.length + 1, digest.length);
            return result;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The face box with a quarter of its size as margin, cut from the NV21 frame, turned upright
     * and encoded as JPEG.
     */
    private String faceImage(byte[] nv21, float[] box) {
        float[] frameBox = toFrame(box);
        float marginX = (frameBox[2] - frameBox[0]) / 4, marginY = (frameBox[3] - frameBox[1]) / 4;
        int left = Math.max(0, (int) (frameBox[0] - marginX)), top = Math.max(0, (int) (frameBox[1] - marginY));
        int width = Math.min(frameWidth, (int) (frameBox[2] + marginX)) - left;
        int height = Math.min(frameHeight, (int) (frameBox[3] + marginY)) - top;
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[(top + y) * frameWidth + left + x] & 0xFF;
                // NV21 keeps V then U for each 2x2 block after the Y plane
                int chroma = frameWidth * frameHeight + (top + y) / 2 * frameWidth + ((left + x) & ~1);
                int v = (nv21[chroma] & 0xFF) - 128, u = (nv21[chroma + 1] & 0xFF) - 128;
                colors[y * width + x] = Color.rgb(clamp(luma + 1.402 * v), clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u));
            }
        }
        // a quarter turn clockwise at a time, on the pixels themselves
        for (int turn = 0; turn < rotation / 90; turn++) {
            int[] turned = new int[colors.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + height - 1 - y] = colors[y * width + x];
                }
            }
            colors = turned;
            int swap = width;
            width = height;
            height = swap;
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    /**
     * Column runs separated by at least gap empty columns, counting only runs with minHits
     * samples.
     */
    private static int countFaces(int[] columnHits, int minHits, int gap) {
        int faces = 0, runHits = 0, empty = gap;
        for (int hitsInColumn : columnHits) {
            if (hitsInColumn == 0) {
                if (++empty == gap && runHits >= minHits) {
                    faces++;
                }
                if (empty >= gap) {
                    runHits = 0;
                }
            } else {
                empty = 0;
                runHits += hitsInColumn;
            }
        }
        return empty < gap && runHits >= minHits ? faces + 1 : faces;
    }

    /**
     * Frame box [left, top, right, bottom] to the upright frame, turned clockwise by rotation.
     */
    private float[] upright(float l, float t, float r, float b) {
        switch (rotation) {
            case 90:
                return new float[]{frameHeight - b, l, frameHeight - t, r};
            case 180:
                return new float[]{frameWidth - r, frameHeight - b, frameWidth - l, frameHeight - t};
            case 270:
                return new float[]{t, frameWidth - r, b, frameWidth - l};
            default:
                return new float[]{l, t, r, b};
        }
    }

    private float[] toFrame(float[] box) {
        switch (rotation) {
            case 90:
                return new float[]{box[1], frameHeight - box[2], box[3], frameHeight - box[0]};
            case 180:
                return new float[]{frameWidth - box[2], frameHeight - box[3], frameWidth - box[0], frameHeight - box[1]};
            case 270:
                return new float[]{frameWidth - box[3], box[0], frameWidth - box[1], box[2]};
            default:
                return box;
        }
    }

    private static Result error(int code, String message) {
        try {
            return new Result(code, new JSONObject().put("processCommandRes", code).put("error", message).toString(), null);
        } catch (JSONException e) {
            return new Result(code, null, null);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
