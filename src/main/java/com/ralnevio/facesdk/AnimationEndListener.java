/*
 * Listens for the end of an animation and clears the capture activity's animating flag, so the
 * activity knows no animation is in progress.
 */
package com.ralnevio.facesdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AnimationEndListener extends AnimatorListenerAdapter {
    final BaseFaceCaptureActivity captureActivity;

    AnimationEndListener(BaseFaceCaptureActivity captureActivity) {
        this.captureActivity = captureActivity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // The flag is cleared only here, so it stays set until the animation has ended.
        captureActivity.animating = false;
    }
}
