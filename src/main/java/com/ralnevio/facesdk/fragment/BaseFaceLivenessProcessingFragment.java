package com.ralnevio.facesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.LivenessCaptureActivity;

/**
 * Base class for processing fragment to be launched for liveness after camera capture is done.
 * <p>
 * For rendering it exposes
 * {@link #getResourceLayoutId()} for layout to inflate.
 * {@link #getRetryLayout(View)} for the view shown to retry the session.
 * {@link #getVerifyLayout(View)} for the view shown on a successful liveness session.
 * {@link #getRetryButton(View)} for the button that restarts the session.
 * {@link #getCancelButton(View)} for custom cancel button.
 * {@link #getProcessingLayout(View)} for custom layout of the processing view.
 * {@link #faceSdkError(int[])} displaying additional information on session errors.
 * </p>
 */
public abstract class BaseFaceLivenessProcessingFragment extends BaseUiFragment<LivenessUiListener> {
    /**
     * These are cached in initUI and used by the show methods without null checks. Those methods
     * therefore need onCreateView to have run, and each layout getter must return a view.
     */
    private View processingLayout;
    private View retryLayout;
    private View verifyLayout;

    /**
     * Additional information on errorCodes
     *
     * @param errorCodes collection with errors codes, may be null
     */
    protected abstract void faceSdkError(@Nullable int[] errorCodes);

    /**
     * Get custom layout for cancel button
     *
     * @param rootView root view for finding child
     * @return cancel button
     */
    protected abstract View getCancelButton(@NonNull View rootView);

    /**
     * Get custom progress layout shown while processing
     *
     * @param rootView root view for finding child
     * @return progress layout
     */
    protected abstract View getProcessingLayout(@NonNull View rootView);

    @LayoutRes
    protected abstract int getResourceLayoutId();

    /**
     * Get custom layout for retry button
     *
     * @param rootView root view for finding child
     * @return retry button
     */
    protected abstract View getRetryButton(@NonNull View rootView);

    /**
     * Get custom layout that will be shown on liveness failure and wait for retry action
     *
     * @param rootView root view for finding child
     * @return retry layout
     */
    protected abstract View getRetryLayout(@NonNull View rootView);

    /**
     * Get custom layout that will be shown on liveness success
     *
     * @param rootView root view for finding child
     * @return verify layout
     */
    protected abstract View getVerifyLayout(@NonNull View rootView);

    @Override
    protected void initUI(View rootView) {
        super.initUI(rootView);
        // The retry and cancel buttons are optional. A null button gets no listener.
        final View retryButton = getRetryButton(rootView);
        if (retryButton != null) {
            retryButton.setOnClickListener(v -> {
                // The listener is read when the button is clicked. It must be a
                // LivenessCaptureActivity, otherwise the cast throws.
                UiListener uiListener = mUiListener;
                if (uiListener == null) {
                    RegulaLog.e("BaseUiFragment#UiListener interface is not implemented in Activity");
                } else {
                    ((LivenessCaptureActivity) uiListener).restartSession();
                }
            });
        }
        final View cancelButton = getCancelButton(rootView);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> {
                UiListener uiListener = mUiListener;
                if (uiListener == null) {
                    RegulaLog.e("BaseUiFragment#UiListener interface is not implemented in Activity");
                } else {
                    ((LivenessCaptureActivity) uiListener).onCancelClicked();
                }
            });
        }
        processingLayout = getProcessingLayout(rootView);
        retryLayout = getRetryLayout(rootView);
        verifyLayout = getVerifyLayout(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment's container adds it.
        View rootView = inflater.inflate(getResourceLayoutId(), container, false);
        initUI(rootView);
        return rootView;
    }

    /**
     * Does nothing by default. Subclasses override it to detach the observers they registered.
     */
    public void removeObserver() {
    }

    /**
     * Leaves the verify layout unchanged.
     */
    public final void showProcessing() {
        processingLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
    }

    public final void showResults(@Nullable int[] errorCodes) {
        // Subclasses get the error codes before the retry layout becomes visible, so hint views
        // are set up first.
        faceSdkError(errorCodes);
        processingLayout.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    public final void showVerified() {
        processingLayout.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
        verifyLayout.setVisibility(View.VISIBLE);
    }
}
