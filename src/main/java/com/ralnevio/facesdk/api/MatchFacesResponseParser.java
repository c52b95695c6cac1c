/*
 * Turns a match-faces reply into a MatchFacesResponse in three steps. First the body is parsed for
 * the detections array, which builds a detection for each in-range image index with either an
 * error or its faces, landmarks, box and thumbnail. Then the body is parsed again for the results
 * array, where each pair's indices are resolved against the request images and the detections
 * already built. Finally any transport error is mapped to a MatchFacesException. Invalid JSON or
 * bad entries shorten the lists instead of failing the parse.
 */
package com.ralnevio.facesdk.api;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;

import com.ralnevio.facesdk.enums.MatchFacesErrorCode;
import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.model.MatchFacesImage;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFace;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFaceBuilder;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFacesPair;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFacesPairBuilder;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetection;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetectionBuilder;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetectionFace;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetectionFaceBuilder;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponseBuilder;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class MatchFacesResponseParser {
    static MatchFacesResponse parse(MatchFacesRequest request, ResponseData responseData) {
        // Filled by the first pass and searched by the second, so detections must be parsed before
        // the pairs.
        final ArrayList<MatchFacesDetection> detectionResults = new ArrayList<>();
        // A null body skips detections, and the comparison pass below also requires a non-empty
        // body.
        final String responseBody = responseData.body;

        if (responseBody != null) {
            try {
                // A body that is not valid JSON throws here and leaves the detections empty.
                final JSONObject rootResultsJson = new JSONObject(responseBody);
                final JSONArray detectionResultsJson = rootResultsJson.optJSONArray("detections");
                if (detectionResultsJson != null) {
                    for (int i = 0; i < detectionResultsJson.length(); i++) {
                        final JSONObject itemJson = detectionResultsJson.optJSONObject(i);
                        if (itemJson != null) {
                            // optInt yields 0 for a missing key, so an item without imageIndex
                            // refers to the first image and an item without status counts as
                            // success.
                            final int imageIndex = itemJson.optInt("imageIndex");
                            final int status = itemJson.optInt("status");
                            // Indices outside the request list are dropped; for example,
                            // imageIndex 2 with two images is skipped.
                            if (imageIndex < 0 || imageIndex >= request.getImages().size()) {
                                continue;
                            }

                            MatchFacesImage image = request.getImages().get(imageIndex);
                            final MatchFacesDetectionBuilder detectionResultBuilder = new MatchFacesDetectionBuilder(imageIndex, image);
                            // A non-zero status goes through ErrorIndexMapper and then
                            // toErrorCode, and the item's faces are ignored.
                            if (status != 0) {
                                detectionResultBuilder.setError(toErrorCode(ErrorIndexMapper.toCode(status)));
                            } else {
                                // Faces are read only for a successful detection, and a missing
                                // faces array leaves that detection without faces.
                                final JSONArray facesJson = itemJson.optJSONArray("faces");
                                if (facesJson != null) {
                                    for (int j = 0; j < facesJson.length(); j++) {
                                        final JSONObject faceJson = facesJson.optJSONObject(j);
                                        if (faceJson != null) {
                                            final int faceIndex = faceJson.optInt("faceIndex");
                                            // Null when the key is absent, which keeps a missing
                                            // angle distinct from 0.
                                            final Double rotationAngle = faceJson.has("rotationAngle") ? faceJson.optDouble("rotationAngle") : null;

                                            final JSONArray landmarksJson = faceJson.optJSONArray("landmarks");
                                            final ArrayList<Point> landmarks = new ArrayList<>();
                                            if (landmarksJson != null) {
                                                for (int k = 0; k < landmarksJson.length(); k++) {
                                                    final JSONArray landmarkJson = landmarksJson.optJSONArray(k);
                                                    // Only two-element [x, y] entries become points;
                                                    // entries of any other shape are skipped.
                                                    if (landmarkJson != null && landmarkJson.length() == 2) {
                                                        final int x = landmarkJson.optInt(0);
                                                        final int y = landmarkJson.optInt(1);
                                                        landmarks.add(new Point(x, y));
                                                    }
                                                }
                                            }

                                            Rect roi = null;
                                            final JSONArray roiJson = faceJson.optJSONArray("roi");
                                            // The box arrives as left, top, width, height; for
                                            // example, [10, 20, 30, 40] gives Rect(10, 20, 40,
                                            // 60).
                                            if (roiJson != null && roiJson.length() == 4) {
                                                final int left = roiJson.optInt(0);
                                                final int top = roiJson.optInt(1);
                                                final int width = roiJson.optInt(2);
                                                final int height = roiJson.optInt(3);
                                                roi = new Rect(left, top, left + width, top + height);
                                            }

                                            // The landmark list is always passed, empty when no
                                            // entry was valid, while roi may be null.
                                            final MatchFacesDetectionFaceBuilder detectionFaceBuilder = new MatchFacesDetectionFaceBuilder()
                                                    .withDetectionFace(faceIndex, rotationAngle, landmarks, roi);

                                            // A missing thumbnail key leaves the thumbnail unset.
                                            final String faceThumbnail = faceJson.optString("thumbnail");
                                            if (!faceThumbnail.isEmpty()) {
                                                byte[] imageBytes = Base64.decode(faceThumbnail, Base64.NO_WRAP);
                                                // decodeByteArray returns null for bytes that are
                                                // not a decodable image, and that null is passed on
                                                // as the thumbnail.
                                                detectionFaceBuilder.setThumbnail(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                                            }

                                            detectionResultBuilder.addFace(detectionFaceBuilder.getDetectionFace());
                                        }
                                    }
                                }
                            }
                            // Detections with an error are added too, without any faces from this
                            // pass.
                            detectionResults.add(detectionResultBuilder.getDetection());
                        }
                    }
                }
            } catch (JSONException ignore) {
            }
        }

        final String responseBodyRes = responseData.body;
        final ArrayList<MatchFacesComparedFacesPair> facesPairs = new ArrayList<>();
        if (responseBodyRes != null && !responseBodyRes.isEmpty()) {
            try {
                // The body is parsed a second time for the comparison pairs, and invalid JSON here
                // leaves the pair list empty.
                final JSONObject rootResultsJson = new JSONObject(responseBodyRes);
                final JSONArray comparisonResultsJson = rootResultsJson.optJSONArray("results");
                if (comparisonResultsJson != null) {
                    for (int i = 0; i < comparisonResultsJson.length(); i++) {
                        final JSONObject itemJson = comparisonResultsJson.optJSONObject(i);
                        if (itemJson != null) {
                            // Similarity and score stay null when absent rather than defaulting to
                            // 0.
                            final Float similarity = itemJson.has("similarity") ? (float) itemJson.optDouble("similarity") : null;
                            final Float score = itemJson.has("score") ? (float) itemJson.optDouble("score") : null;

                            MatchFacesComparedFacesPair facesPair = null;
                            try {
                                // getInt throws when any of the four indices is missing or not
                                // numeric, and the inner catch then drops only this item.
                                final int firstIndex = itemJson.getInt("firstIndex");
                                final int firstFaceIndex = itemJson.getInt("firstFaceIndex");
                                final int secondIndex = itemJson.getInt("secondIndex");
                                final int secondFaceIndex = itemJson.getInt("secondFaceIndex");

                                // Pairs that name an image outside the request list are dropped;
                                // face indices are not range-checked.
                                if (firstIndex >= 0 && firstIndex < request.getImages().size() && secondIndex >= 0 && secondIndex < request.getImages().size()) {
                                    MatchFacesDetectionFace firstDetectionFace = null;
                                    // Takes the first detection for that image that has a matching
                                    // face index, and the labeled break exits both loops. The face
                                    // stays null when the image had an error or no such face.
                                    firstSearch:
                                    for (MatchFacesDetection faceDetection : detectionResults) {
                                        if (faceDetection.getImageIndex() == firstIndex) {
                                            for (MatchFacesDetectionFace detectionFace : faceDetection.getFaces()) {
                                                if (detectionFace.getFaceIndex() == firstFaceIndex) {
                                                    firstDetectionFace = detectionFace;
                                                    break firstSearch;
                                                }
                                            }
                                        }
                                    }

                                    // Does the same lookup for the second face; the pair is still
                                    // built when either face is null.
                                    MatchFacesDetectionFace secondDetectionFace = null;
                                    secondSearch:
                                    for (MatchFacesDetection faceDetection : detectionResults) {
                                        if (faceDetection.getImageIndex() == secondIndex) {
                                            for (MatchFacesDetectionFace detectionFace : faceDetection.getFaces()) {
                                                if (detectionFace.getFaceIndex() == secondFaceIndex) {
                                                    secondDetectionFace = detectionFace;
                                                    break secondSearch;
                                                }
                                            }
                                        }
                                    }

                                    // Each compared face carries the request image at its index,
                                    // even when no detection face was found.
                                    MatchFacesComparedFace firstComparedFace = new MatchFacesComparedFaceBuilder()
                                            .withComparedFace(firstIndex, request.getImages().get(firstIndex), firstFaceIndex, firstDetectionFace)
                                            .getComparedFace();

                                    MatchFacesComparedFace secondComparedFace = new MatchFacesComparedFaceBuilder()
                                            .withComparedFace(secondIndex, request.getImages().get(secondIndex), secondFaceIndex, secondDetectionFace)
                                            .getComparedFace();

                                    final MatchFacesException exception;
                                    // A pair's own error uses the same mapping as the detection
                                    // statuses. errorMsg is empty when it is absent.
                                    if (itemJson.has("errorCode")) {
                                        final int errorCode = itemJson.optInt("errorCode");
                                        final String errorMsg = itemJson.optString("errorMsg");
                                        exception = new MatchFacesException(toErrorCode(ErrorIndexMapper.toCode(errorCode)), errorMsg);
                                    } else {
                                        exception = null;
                                    }

                                    facesPair = new MatchFacesComparedFacesPairBuilder()
                                            .withFacesPair(firstComparedFace, secondComparedFace, exception, similarity, score)
                                            .getFacesPair();
                                }

                            } catch (JSONException ignore) {
                            }

                            // Only pairs that passed the index checks reach the list.
                            if (facesPair != null) {
                                facesPairs.add(facesPair);
                            }
                        }
                    }
                }
            } catch (JSONException ignore) {
            }
        }

        final MatchFacesException error;
        final FaceDetectionException incomingError = responseData.error;
        // With no transport error, error stays null even if the body held errors for single items.
        if (incomingError == null) {
            error = null;
        } else {
            // Maps through toIndex: codes 1 and 3 to 7 become API_CALL_FAILED with the error
            // message, code 2 uses the server code, and any other code gives no error. For
            // example, the default code 3 lands in case 2.
            switch (CodeUtils.toIndex(incomingError.getErrorCode())) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    error = new MatchFacesException(MatchFacesErrorCode.API_CALL_FAILED, responseData.error.getMessage());
                    break;
                case 1:
                    // Code 2 expects an ErrorCodeException as the inner exception and maps its
                    // code with toErrorCode directly, skipping ErrorIndexMapper.
                    error = new MatchFacesException(toErrorCode(((ErrorCodeException) responseData.error.getInnerException()).getErrorCode()), responseData.error.getMessage());
                    break;
                default:
                    error = null;
            }
        }

        // The request's tag is echoed into the response.
        return new MatchFacesResponseBuilder()
                .withResponse(detectionResults, facesPairs, request.getTag(), error)
                .getResponse();
    }

    /**
     * Maps a 1-based server code: 1 is image empty, 2 face not detected, 3 landmarks, 4 aligner, 6
     * no license and 10 images count limit. Codes 5, 7 to 9, anything above 10 and negative codes
     * become PROCESSING_FAILED; for example, 6 gives case 5, NO_LICENSE.
     */
    private static MatchFacesErrorCode toErrorCode(final int errorCode) {
        // Code 0 throws a NullPointerException through throw null.
        if (errorCode == 0) {
            throw null;
        }
        final MatchFacesErrorCode result;
        switch (errorCode - 1) {
            case 0:
                result = MatchFacesErrorCode.IMAGE_EMPTY;
                break;
            case 1:
                result = MatchFacesErrorCode.FACE_NOT_DETECTED;
                break;
            case 2:
                result = MatchFacesErrorCode.LANDMARKS_NOT_DETECTED;
                break;
            case 3:
                result = MatchFacesErrorCode.FACE_ALIGNER_FAILED;
                break;
            case 5:
                result = MatchFacesErrorCode.NO_LICENSE;
                break;
            case 9:
                result = MatchFacesErrorCode.IMAGES_COUNT_LIMIT_EXCEEDED;
                break;
            default:
                result = MatchFacesErrorCode.PROCESSING_FAILED;
        }
        return result;
    }
}
