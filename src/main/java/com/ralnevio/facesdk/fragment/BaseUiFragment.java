package com.ralnevio.facesdk.fragment;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralnevio.common.LocalizationCallbacks;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.FaceSDK;

/**
 * Base of the SDK's UI fragments. The host activity is the listener; the close button from
 * {@link #getCloseButton(View)} calls its onCloseClicked.
 *
 * @param <L> listener type the host activity implements
 */
public abstract class BaseUiFragment<L extends UiListener> extends Fragment {
    /**
     * The attached activity, or null when it does not implement UiListener or the fragment is
     * detached.
     */
    protected L mUiListener;
    /**
     * The SDK's localization callback at attach time, or null when none is set.
     */
    protected LocalizationCallbacks localizationCallback;

    /**
     * Get custom layout for close button
     *
     * @param rootView root view for finding child
     * @return close button, or null when the screen has none
     */
    protected abstract View getCloseButton(View rootView);

    /**
     * Wires the close button. Subclasses call it once their view is inflated.
     */
    protected void initUI(View rootView) {
        final View closeButton = getCloseButton(rootView);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> {
                UiListener uiListener = mUiListener;
                if (uiListener == null) {
                    RegulaLog.e("BaseUiFragment#UiListener interface is not implemented in Activity");
                } else {
                    uiListener.onCloseClicked();
                }
            });
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof UiListener) {
            mUiListener = (L) context;
        } else {
            RegulaLog.e("BaseUiFragment#UiListener interface is not implemented in Activity");
        }
        if (FaceSDK.Instance().getLocalizationCallback() != null) {
            localizationCallback = FaceSDK.Instance().getLocalizationCallback().get();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mUiListener = null;
    }
}
