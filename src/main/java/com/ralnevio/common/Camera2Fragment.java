package com.ralnevio.common;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralnevio.common.utils.RegulaLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Shows the camera preview and hands every preview frame (NV21) to the host activity, which must
 * implement {@link CameraCallbacks}. The camera is opened in onResume and closed in onPause; each
 * opening ends in {@link CameraCallbacks#onCameraOpened(boolean)}.
 * <p>
 * Argument "cameraID" (int): the camera to open; a negative id opens camera 0.
 * <p>
 * The preview is centred and scaled to cover the fragment's view, keeping the frame's aspect
 * ratio: {@link #getPreviewWidth()} x {@link #getPreviewHeight()} is its size on screen, which can
 * exceed the view. The setters of the preview size, its type and the fixed frame rate take effect
 * at the next opening.
 */
public class Camera2Fragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Preview size type: the supported preview size nearest to the requested one (first by
     * aspect ratio, then by area). With any other type the requested size is used only when the
     * camera supports it exactly; otherwise the camera keeps its default preview size.
     */
    public static final int PREVIEW_SIZE_NEAREST = 3;

    private CameraCallbacks callbacks;
    private PreviewLayout previewLayout;
    private SurfaceHolder surfaceHolder;

    private Camera camera;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private int cameraId;

    private boolean fixedFps;
    private int requestedWidth;
    private int requestedHeight;
    private int previewSizeType;

    private int frameWidth;
    private int frameHeight;
    private float horizontalViewAngle;
    private float focalLength;
    private int displayOrientation;
    private int previewWidth;
    private int previewHeight;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callbacks = context instanceof CameraCallbacks ? (CameraCallbacks) context : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        cameraId = arguments != null ? arguments.getInt("cameraID", 0) : 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        previewLayout = new PreviewLayout(requireContext());
        SurfaceView surfaceView = new SurfaceView(requireContext());
        surfaceView.getHolder().addCallback(this);
        previewLayout.addView(surfaceView);
        return previewLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void onDetach() {
        callbacks = null;
        super.onDetach();
    }

    private void openCamera() {
        int id = cameraId < 0 ? 0 : cameraId;
        try {
            Camera.getCameraInfo(id, cameraInfo);
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            if (fixedFps) {
                int[] range = chooseFixedFpsRange(parameters);
                if (range != null) {
                    parameters.setPreviewFpsRange(range[0], range[1]);
                }
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);

            parameters = camera.getParameters();
            Camera.Size previewSize = parameters.getPreviewSize();
            frameWidth = previewSize.width;
            frameHeight = previewSize.height;
            horizontalViewAngle = readFloat(parameters, "horizontal-view-angle");
            focalLength = readFloat(parameters, "focal-length");

            displayOrientation = computeDisplayOrientation();
            camera.setDisplayOrientation(displayOrientation);
            camera.setPreviewCallback(this);
            if (surfaceHolder != null) {
                startPreview();
            }
        } catch (RuntimeException e) {
            RegulaLog.e(e);
            closeCamera();
        }

        // The host hears of the camera once the preview has its size: on the first opening the
        // posted call runs after the view's first layout.
        updatePreviewSize(previewLayout.getWidth(), previewLayout.getHeight());
        previewLayout.requestLayout();
        final Camera opened = camera;
        previewLayout.post(() -> {
            // A camera closed or replaced in the meantime reports nothing.
            if (opened != camera || callbacks == null) {
                return;
            }
            callbacks.onCameraOpened(opened != null);
        });
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            RegulaLog.e(e);
        }
    }

    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || requestedWidth <= 0 || requestedHeight <= 0) {
            return null;
        }
        if (previewSizeType != PREVIEW_SIZE_NEAREST) {
            for (Camera.Size size : sizes) {
                if (size.width == requestedWidth && size.height == requestedHeight) {
                    return size;
                }
            }
            return null;
        }
        double requestedRatio = (double) requestedWidth / requestedHeight;
        double bestRatioDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            bestRatioDiff = Math.min(bestRatioDiff, Math.abs((double) size.width / size.height - requestedRatio));
        }
        Camera.Size best = null;
        long requestedArea = (long) requestedWidth * requestedHeight;
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - requestedRatio) > bestRatioDiff + 0.01) {
                continue;
            }
            if (best == null || Math.abs((long) size.width * size.height - requestedArea)
                    < Math.abs((long) best.width * best.height - requestedArea)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The fastest range whose minimum equals its maximum, else the range with the highest maximum.
     */
    private static int[] chooseFixedFpsRange(Camera.Parameters parameters) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null) {
            return null;
        }
        int[] best = null;
        for (int[] range : ranges) {
            boolean fixed = range[0] == range[1];
            boolean bestFixed = best != null && best[0] == best[1];
            if (best == null || (fixed && !bestFixed) || (fixed == bestFixed && range[1] > best[1])) {
                best = range;
            }
        }
        return best;
    }

    private static float readFloat(Camera.Parameters parameters, String key) {
        String value = parameters.get(key);
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    private int computeDisplayOrientation() {
        int degrees = 0;
        switch (requireActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so it turns the other way.
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    /**
     * Scales the frame, as turned for the display, to cover a view of the given size.
     */
    private void updatePreviewSize(int viewWidth, int viewHeight) {
        if (frameWidth <= 0 || frameHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            previewWidth = viewWidth;
            previewHeight = viewHeight;
            return;
        }
        boolean turned = displayOrientation % 180 != 0;
        int width = turned ? frameHeight : frameWidth;
        int height = turned ? frameWidth : frameHeight;
        float scale = Math.max((float) viewWidth / width, (float) viewHeight / height);
        previewWidth = Math.round(width * scale);
        previewHeight = Math.round(height * scale);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (callbacks != null) {
            callbacks.onFrame(data);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Wraps a frame for the detector.
     *
     * @return null when the frame is smaller than an NV21 frame of the current size
     */
    public ByteBuffer getByteBuffer(byte[] data) {
        if (data == null || data.length < frameWidth * frameHeight * 3 / 2) {
            return null;
        }
        return ByteBuffer.wrap(data);
    }

    /**
     * The preview API reports no exposure time per frame, so this is always null (unknown).
     */
    public Float getSensorExposureTime() {
        return null;
    }

    /**
     * The preview API reports no sensitivity (ISO) per frame, so this is always null (unknown).
     */
    public Integer getSensorSensitivity() {
        return null;
    }

    /**
     * The preview API reports no aperture, so this is always null (unknown).
     */
    public Float getAperture() {
        return null;
    }

    /**
     * @return the width of the frames, as the sensor delivers them (not turned)
     */
    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /**
     * @return the angle (0, 90, 180 or 270) by which a frame must be turned clockwise to stand
     * upright in the device's natural orientation
     */
    public int getCameraOrientation() {
        return cameraInfo.orientation;
    }

    /**
     * @return the horizontal view angle in degrees, 0 when the camera does not report it
     */
    public float getHorizontalViewAngle() {
        return horizontalViewAngle;
    }

    /**
     * @return the focal length in millimetres, 0 when the camera does not report it
     */
    public float getFocalLength() {
        return focalLength;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * @return one of Camera.CameraInfo.CAMERA_FACING_BACK / CAMERA_FACING_FRONT
     */
    public int getCameraFacing() {
        return cameraInfo.facing;
    }

    public boolean isFlashLightOn() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    public boolean checkIfTorchAvailable() {
        if (camera == null) {
            return false;
        }
        List<String> flashModes = camera.getParameters().getSupportedFlashModes();
        return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void flashLight(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * Closes the open camera and opens the given one, which reports through onCameraOpened again.
     * While the fragment is paused, the id is only kept for the next opening.
     */
    public void switchCamera(int cameraId) {
        this.cameraId = cameraId;
        if (camera != null) {
            closeCamera();
            openCamera();
        }
    }

    /**
     * @param fixedFps true to run the preview at a constant frame rate when the camera offers one
     */
    public void setFixedFps(boolean fixedFps) {
        this.fixedFps = fixedFps;
    }

    public void setPreviewSize(int width, int height) {
        this.requestedWidth = width;
        this.requestedHeight = height;
    }

    /**
     * @param type {@link #PREVIEW_SIZE_NEAREST}, or any other value for the exact requested size
     */
    public void setPreviewSizeType(int type) {
        this.previewSizeType = type;
    }

    /**
     * Fills its own size and centres the preview, sized by updatePreviewSize.
     */
    private final class PreviewLayout extends ViewGroup {
        PreviewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            updatePreviewSize(width, height);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = (r - l - previewWidth) / 2;
            int top = (b - t - previewHeight) / 2;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).layout(left, top, left + previewWidth, top + previewHeight);
            }
        }
    }
}
