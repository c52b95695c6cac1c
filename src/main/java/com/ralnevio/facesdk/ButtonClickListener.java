/*
 * Routes clicks on the capture screen's buttons. Any external click listener on the FaceSDK
 * singleton is notified first. The view's Integer tag then picks the activity action.
 */
package com.ralnevio.facesdk;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    final BaseFaceCaptureActivity captureActivity;

    ButtonClickListener(BaseFaceCaptureActivity captureActivity) {
        this.captureActivity = captureActivity;
    }

    @Override
    public final void onClick(View view) {
        // The external listener receives every click, including clicks on views that have no
        // Integer tag.
        if (FaceSDK.Instance().externalClickListener != null) {
            FaceSDK.Instance().externalClickListener.onClick(view);
        }

        // Buttons are identified by an integer tag
        if(view.getTag() instanceof Integer) {
            switch (((Integer) view.getTag())) {
                case 1001: // close
                    captureActivity.onCloseClicked();
                    break;
                case 1002: // torch
                    // Torch and camera-swap clicks are dropped while isLightHidden() returns true;
                    // close is always forwarded.
                    if (!captureActivity.isLightHidden())
                        captureActivity.uiFragment.lightBtnCallOnClick();
                    break;
                case 1003: // camera swap
                    if (!captureActivity.isLightHidden())
                        captureActivity.uiFragment.cameraSwapBtnCallOnClick();
                    break;
                // Unknown tags are ignored.
                default:
                    break;
            }
        }
    }
}
