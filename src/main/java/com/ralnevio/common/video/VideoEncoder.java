package com.ralnevio.common.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;

import com.ralnevio.common.VideoRecordingActivity;
import com.ralnevio.common.utils.RegulaLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encodes camera frames into an H.264 mp4 file with the platform's MediaCodec and MediaMuxer.
 * <p>
 * Use: {@link #setVideoSettings} with the camera's frame size, {@link #startEncode} (opens the
 * encoder and the output file), {@link #addFrame} for each frame (built with
 * {@link #getColorFormat()}), then {@link #stopEncode()}. Encoding runs on a thread of its own;
 * the callback runs on the main thread once the file is finished.
 */
public class VideoEncoder {
    /**
     * The video was written; the path names the mp4 file.
     */
    public static final int RESULT_OK = 0;
    /**
     * No frame was encoded; no file is left at the path.
     */
    public static final int RESULT_NO_FRAMES = 1;
    /**
     * The encoder failed; no file is left at the path.
     */
    public static final int RESULT_ERROR = 2;

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000;
    /**
     * Frames waiting for the encoder; when it lags this far behind, new frames are dropped.
     */
    private static final int MAX_QUEUED_FRAMES = 10;
    /**
     * How long the encoding thread waits for a frame before it checks for the end.
     */
    private static final long FRAME_WAIT_MS = 50;

    /**
     * Called on the main thread when encoding has ended.
     */
    public interface EncoderCallback {
        /**
         * @param resultCode {@link #RESULT_OK}, {@link #RESULT_NO_FRAMES} or {@link #RESULT_ERROR}
         * @param path       the path of the mp4 file
         */
        void onEncodingFinished(int resultCode, String path);
    }

    private final WeakReference<Context> contextRef;
    private final Handler mainHandler;
    private final boolean isFixedVideoSize;
    private final String outputDir;
    private final BlockingQueue<VideoFrame> frames = new LinkedBlockingQueue<>(MAX_QUEUED_FRAMES);

    private int frameWidth;
    private int frameHeight;
    private int videoWidth;
    private int videoHeight;
    private int colorFormat;
    private volatile boolean encoding;
    private volatile boolean stopRequested;

    private MediaCodec codec;
    private MediaMuxer muxer;
    private int trackIndex = -1;
    private int samplesWritten;
    private long firstPresentationTime = -1;
    private long lastPresentationTime = -1;
    private String outputPath;

    /**
     * @param context          the recording screen; while it is a {@link VideoRecordingActivity}
     *                         its videoStatus is the status reported by
     *                         {@link #getCurrentVideoStatus()}
     * @param isFixedVideoSize a flag kept for the uploader, see {@link #getIsFixedVideoSize()}
     * @param outputDir        the folder the mp4 file is written to (created when missing)
     */
    public VideoEncoder(Context context, boolean isFixedVideoSize, String outputDir) {
        this.contextRef = new WeakReference<>(context);
        this.mainHandler = new Handler(context.getMainLooper());
        this.isFixedVideoSize = isFixedVideoSize;
        this.outputDir = outputDir;
    }

    /**
     * @param frameWidth  width of the camera frames as delivered
     * @param frameHeight height of the camera frames as delivered
     * @param orientation the VideoFrame orientation the frames will carry: 0 turns them by 90 or
     *                    270 degrees, so the video is frameHeight x frameWidth; any other value keeps
     *                    frameWidth x frameHeight
     */
    public void setVideoSettings(int frameWidth, int frameHeight, int orientation) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.videoWidth = orientation == 0 ? frameHeight : frameWidth;
        this.videoHeight = orientation == 0 ? frameWidth : frameHeight;
    }

    /**
     * Opens the encoder and the output file and starts taking frames. If that fails, the callback
     * gets {@link #RESULT_ERROR}.
     */
    public void startEncode(final EncoderCallback callback) {
        File dir = new File(outputDir);
        dir.mkdirs();
        outputPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
        try {
            MediaCodecInfo codecInfo = selectCodec();
            if (codecInfo == null || videoWidth <= 0 || videoHeight <= 0) {
                throw new IOException("No " + MIME_TYPE + " encoder for " + videoWidth + "x" + videoHeight);
            }
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, videoWidth, videoHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            format.setInteger(MediaFormat.KEY_BIT_RATE, videoWidth * videoHeight * 3);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            codec = MediaCodec.createByCodecName(codecInfo.getName());
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            RegulaLog.e(e);
            release();
            new File(outputPath).delete();
            notifyFinished(callback, RESULT_ERROR);
            return;
        }
        encoding = true;
        new Thread(() -> encodeLoop(callback), "VideoEncoder").start();
    }

    /**
     * Queues a frame. Frames are taken only while encoding and only of the size given in
     * setVideoSettings.
     */
    public void addFrame(VideoFrame frame) {
        if (!encoding || frame.getWidth() != frameWidth || frame.getHeight() != frameHeight) {
            return;
        }
        if (!frames.offer(frame)) {
            RegulaLog.d("Video encoder is busy, frame dropped");
        }
    }

    /**
     * Ends the video: the frames already queued are encoded, then the file is finished and the
     * callback runs. Does nothing when not encoding.
     */
    public void stopEncode() {
        if (!encoding) {
            return;
        }
        encoding = false;
        stopRequested = true;
    }

    public boolean isEncoding() {
        return encoding;
    }

    /**
     * @return the MediaCodecInfo.CodecCapabilities color format the encoder takes, to be set on
     * each VideoFrame
     */
    public int getColorFormat() {
        return colorFormat;
    }

    /**
     * @return the recording screen's current videoStatus (0 default, 1 aborted, 2 timeout,
     * 3 inactive), read when asked, so a status set after the video was finished still counts;
     * 0 when the encoder was not made by such a screen or the screen is gone
     */
    public int getCurrentVideoStatus() {
        Context context = contextRef.get();
        if (context instanceof VideoRecordingActivity) {
            return ((VideoRecordingActivity) context).getVideoStatus();
        }
        return 0;
    }

    /**
     * @return the flag given to the constructor
     */
    public boolean getIsFixedVideoSize() {
        return isFixedVideoSize;
    }

    /**
     * Picks an H.264 encoder that takes NV12 (YUV420SemiPlanar) or I420 (YUV420Planar) input,
     * the two layouts VideoFrame converts to, and sets colorFormat.
     */
    private MediaCodecInfo selectCodec() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(MIME_TYPE)) {
                    continue;
                }
                int[] formats = info.getCapabilitiesForType(MIME_TYPE).colorFormats;
                for (int preferred : new int[]{
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar}) {
                    for (int format : formats) {
                        if (format == preferred) {
                            colorFormat = format;
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void encodeLoop(EncoderCallback callback) {
        int result;
        try {
            while (true) {
                VideoFrame frame = frames.poll(FRAME_WAIT_MS, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    // The end comes once every frame queued before it has been encoded.
                    if (stopRequested) {
                        queueInput(null, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        drain(true);
                        break;
                    }
                    drain(false);
                    continue;
                }
                drain(false);
                long time = frame.getPresentationTime();
                if (firstPresentationTime < 0) {
                    firstPresentationTime = time;
                }
                // The muxer needs rising times; a frame no later than the one before is skipped.
                if (time <= lastPresentationTime) {
                    continue;
                }
                lastPresentationTime = time;
                queueInput(frame.getVideoData(), time - firstPresentationTime, 0);
            }
            result = samplesWritten > 0 ? RESULT_OK : RESULT_NO_FRAMES;
        } catch (InterruptedException | RuntimeException e) {
            RegulaLog.e(e);
            result = RESULT_ERROR;
        }
        encoding = false;
        frames.clear();
        if (trackIndex >= 0) {
            try {
                muxer.stop();
            } catch (RuntimeException e) {
                RegulaLog.e(e);
                if (result == RESULT_OK) {
                    result = RESULT_ERROR;
                }
            }
        }
        release();
        if (result != RESULT_OK) {
            new File(outputPath).delete();
        }
        notifyFinished(callback, result);
    }

    /**
     * Waits for an input buffer and queues the data (or the end-of-stream flag with no data). A
     * frame that finds no free buffer in time is dropped.
     */
    private void queueInput(byte[] data, long presentationTimeUs, int flags) {
        while (true) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer buffer = codec.getInputBuffer(index);
                int size = 0;
                if (data != null) {
                    buffer.clear();
                    size = Math.min(data.length, buffer.remaining());
                    buffer.put(data, 0, size);
                }
                codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
                return;
            }
            if (flags == 0) {
                RegulaLog.d("Video encoder has no input buffer, frame dropped");
                return;
            }
            // The end of stream must get in: free output buffers until an input buffer is free.
            drain(false);
        }
    }

    /**
     * Moves encoded output to the muxer: everything available now, or up to the end of stream.
     */
    private void drain(boolean untilEndOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEndOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                // Codec config data already went to the muxer with the output format.
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && trackIndex >= 0) {
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    muxer.writeSampleData(trackIndex, buffer, info);
                    samplesWritten++;
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException e) {
                RegulaLog.e(e);
            }
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }

    private void notifyFinished(final EncoderCallback callback, final int result) {
        final String path = outputPath;
        RegulaLog.d("Video encoding finished with result " + result + ": " + path);
        if (callback != null) {
            mainHandler.post(() -> callback.onEncodingFinished(result, path));
        }
    }
}
