/*
 * Turns JSON text from the liveness core into SDK objects: parseLiveness builds a per-frame
 * FaceData and parseOvals builds the target ovals. Both return null for null, empty or non-JSON
 * input. Otherwise they read every key with opt calls, so a missing key falls back to 0, NaN, an
 * empty string or null instead of failing. The two methods share no state.
 */
package com.ralnevio.facesdk.api;

import android.graphics.Point;
import android.graphics.RectF;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser {
    /**
     * faceBox and images are set only when their keys hold data. Every other FaceData field is
     * assigned on each successful parse.
     */
    public static FaceData parseLiveness(String result) {
        if (result == null || result.isEmpty()) {
            return null;
        }

        FaceData response;
        JSONObject json;

        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        response = new FaceData();

        FaceMessage message = null;

        // A missing "message" key reads as 0 and gives eFL_Message_Empty. Codes outside 0..8 leave
        // message null.
        switch (json.optInt("message")) {
            case 0:
                message = FaceMessage.eFL_Message_Empty;
                break;
            case 1:
                message = FaceMessage.eFL_Message_FitFaceIntoOval;
                break;
            case 2:
                message = FaceMessage.eFL_Message_LookStraight;
                break;
            case 3:
                message = FaceMessage.eFL_Message_MoveCloser;
                break;
            case 4:
                message = FaceMessage.eFL_Message_MoveAway;
                break;
            case 5:
                message = FaceMessage.eFL_Message_HoldStill;
                break;
            case 6:
                message = FaceMessage.eFL_Message_ShowOnlyOneFace;
                break;
            case 7:
                message = FaceMessage.eFL_Message_FollowTheArrow;
                break;
            case 8:
                message = FaceMessage.eFL_Message_lowBrightness;
                break;
        }
        response.message = message;

        json.optInt("processCommandRes");

        // A missing stage reads as 0 (Normal). Any value other than 0 or 1 leaves processingStage
        // null.
        int stage = json.optInt("processingStage");
        ProcessingStage processingStage = null;
        switch (stage) {
            case 0:
                processingStage = ProcessingStage.eFL_ProcessingStage_Normal;
                break;
            case 1:
                processingStage = ProcessingStage.eFL_ProcessingStage_Near;
                break;
        }
        response.processingStage = processingStage;
        // A missing status reads as 0 before it is mapped.
        response.status = StatusCodeMapper.fromCode(json.optInt("status"));
        // optDouble returns NaN for a missing key, so an absent readiness becomes NaN rather than
        // 0.
        response.readiness = (float) json.optDouble("readiness");
        // Missing sector numbers read as 0, and a missing publicKey reads as an empty string.
        response.currentSector = json.optInt("currSector");
        response.targetSector = json.optInt("targetSector");
        response.publicKey = json.optString("publicKey");
        JSONObject position = json.optJSONObject("facePosition");

        if (position != null) {
            float x = (float) position.optDouble("x");
            float y = (float) position.optDouble("y");
            float width = (float) position.optDouble("width");
            float height = (float) position.optDouble("height");

            // The JSON gives the top-left corner plus a size, while RectF takes edges. Example:
            // x=10, y=20, width=100, height=150 give left 10, top 20, right 110, bottom 170.
            response.faceBox = new RectF(x, y, x + width, y + height);
        }

        JSONArray images = json.optJSONArray("images");
        // An empty "images" array is treated like a missing one, and images is left untouched.
        if (images != null && images.length() > 0) {
            String[] labels = new String[images.length()];
            // optString turns each entry into text; a null entry becomes an empty string.
            for (int i = 0; i < images.length(); i++) {
                labels[i] = images.optString(i);
            }
            response.images = labels;
        }

        JSONObject mesh = json.optJSONObject("debugOutput");
        MeshGroup group = null;
        // A missing debugOutput leaves meshGroup null; when it is present the group exists even if
        // it holds no parts.
        if (mesh != null) {
            group = new MeshGroup();
            mesh.optBoolean("cft");

            MeshPart[] parts = null;
            JSONObject frameResult = mesh.optJSONObject("frameResult");
            if (frameResult != null) {
                JSONArray faces = frameResult.optJSONArray("faces");
                if (faces != null) {
                    // One slot per face. A face that is not an object, or that has no orientation,
                    // leaves its slot null. With frameResult or faces missing, parts stays null.
                    parts = new MeshPart[faces.length()];

                    for (int i = 0; i < faces.length(); i++) {
                        JSONObject face = faces.optJSONObject(i);
                        if (face == null) {
                            continue;
                        }

                        MeshPart part = new MeshPart();

                        JSONObject orientation = face.optJSONObject("orientation");
                        if (orientation == null) {
                            continue;
                        }

                        // orientation angles are read but not stored
                        ApiConstants constants = new ApiConstants();
                        orientation.optDouble("pitch");
                        orientation.optDouble("roll");
                        orientation.optDouble("yaw");

                        // Each kept part gets a new ApiConstants as its mesh.
                        part.mesh = constants;
                        parts[i] = part;
                    }
                }
            }
            group.parts = parts;
        }

        response.meshGroup = group;

        return response;
    }

    /**
     * A missing ovals array still gives a result: ovals is null and numSectors is still read.
     */
    @SuppressWarnings("unchecked")
    public static OvalsResult parseOvals(String jsonString) {
        if (jsonString == null || jsonString.isEmpty()) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        OvalsResult result = new OvalsResult();
        JSONArray jsonOvalsRects = json.optJSONArray("ovals");
        if (jsonOvalsRects == null) {
            RegulaLog.e( "empty ovals coordinates array object");
            result.ovals = null;
        } else {
            ArrayList ovals = new ArrayList<>();

            OvalArea oval;
            Point axis;
            JSONObject ovalJSONObject;
            for (int i = 0; i < jsonOvalsRects.length(); i++) {
                ovalJSONObject = jsonOvalsRects.optJSONObject(i);
                // An entry counts only if it is an object holding a center object. Missing axis or
                // center numbers read as 0.
                if (ovalJSONObject != null) {
                    int x = ovalJSONObject.optInt("axisX");
                    int y = ovalJSONObject.optInt("axisY");
                    axis = new Point(x, y);
                    JSONObject centerJSONObject = ovalJSONObject.optJSONObject("center");
                    if (centerJSONObject != null) {
                        x = centerJSONObject.optInt("x");
                        y = centerJSONObject.optInt("y");
                        Point center = new Point(x, y);
                        oval = new OvalArea();
                        oval.axis = axis;
                        oval.center = center;
                        ovals.add(oval);
                    }
                }
            }
            // Two ovals are expected; any other count is logged but still returned.
            if (ovals.size() != 2) {
                RegulaLog.e("Ovals areas size is incorrect");
            }
            result.ovals = ovals;
        }
        result.numSectors = json.optInt("numSectors");
        json.optInt("numSteps");

        // This check also covers a null list. So a list of three ovals logs both this message and
        // the size message above.
        if (result.ovals == null || result.ovals.size() != 2) {
            RegulaLog.e("Oval area didn't receive from Core");
        }
        return result;
    }
}
