/*
 * Uploads a recorded liveness video as an MP4 POST on a background thread, then deletes the file
 * and, when a session id is given, reports success to the completion callback. Both parse hooks
 * return null, so errors come only from the permission check, transport failures, an empty body, a
 * non-JSON body, or a status other than 200, 201, 204 and 400.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.utils.FileUtil;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class LivenessVideoUploader extends BackendRequestHandler {
    private final IVideoEncoderCompletion videoEncoderCompletion;

    private LivenessVideoUploader(SdkConfigBuilder sdkConfigBuilder) {
        super(sdkConfigBuilder.baseUrl, sdkConfigBuilder.interceptorListener, sdkConfigBuilder.requestExecutor);
        this.videoEncoderCompletion = sdkConfigBuilder.videoEncoderCompletion;
    }

    LivenessVideoUploader(SdkConfigBuilder sdkConfigBuilder, int marker) {
        this(sdkConfigBuilder);
    }

    @Override
    protected final Exception parseError(JSONObject json) {
        return null;
    }

    @Override
    protected final FaceDetectionException parseResult(JSONObject json) {
        return null;
    }

    /**
     * Each call makes its own single-thread executor; shutdown lets the queued upload finish and
     * then releases the thread.
     */
    public final void uploadVideoAsync(final File file, final int flag, final boolean isGRPC, final String sessionId, final String id, final int tryId) {
        RegulaLog.d("Start uploading liveness video with flag state: " + flag);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
                                                        public void run() {
                                                            uploadVideo(file, flag, isGRPC, sessionId, id, tryId);
                                                        }
                                                    }
        );
        executor.shutdown();
    }

    private void uploadVideo(File file, int flag, boolean isGRPC, String sessionId, String id, int tryId) {
        // A missing file is skipped with no upload and no callback.
        if (!file.exists()) {
            return;
        }
        String tag = "unknown";
        // Flag picks the tag: 0 default, 1 aborted, 2 timeout, 3 inactive, anything else unknown;
        // non-gRPC uploads add a liveness_ prefix, so flag 2 gives liveness_timeout.
        switch (flag) {
            case 0:
                tag = "default";
                break;
            case 1:
                tag = "aborted";
                break;
            case 2:
                tag = "timeout";
                break;
            case 3:
                tag = "inactive";
                break;
        }
        if (!isGRPC) {
            tag = "liveness_" + tag;
        }
        String url;
        // Without a session id the /api/liveness path carries tag, id and try_id; with one, the v2
        // path carries transactionId and tag.
        if (sessionId == null)
            url = String.format("%s%s?tag=%s&id=%s&try_id=%s", this.baseUrl, "/api/liveness", tag, id, tryId);
        else
            url = String.format("%s%s?transactionId=%s&tag=%s", this.baseUrl, "/api/v2/liveness/video", sessionId, tag);
        ResponseData response = sendRequest(
                "POST", url,
                Collections.singletonMap("Content-Type", "video/mp4"),
                FileUtil.readFile(file), true);

        Object[] logArgs = new Object[2];
        logArgs[0] = response.body;
        logArgs[1] = response.error != null ? response.error.getMessage() : "null";
        RegulaLog.d(String.format("Liveness video has been uploaded, response: %s | error: %s", logArgs));
        // Deleted whether or not the upload succeeded.
        file.delete();
        RegulaLog.d("videoEncoderCompletion is null: " + (this.videoEncoderCompletion == null));
        if (this.videoEncoderCompletion == null || sessionId == null) {
            return;
        }
        RegulaLog.d("send IVideoEncoderCompletion callback");
        int status = response.status;
        // Success means a 2xx status; a request that failed before a reply has status 0 and
        // reports false.
        this.videoEncoderCompletion.onVideoRecorded(sessionId, status >= 200 && status < 300);
    }
}
