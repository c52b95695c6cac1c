/*
 * Starts the tilt when the fade-in animator from rotateToSector ends, passing the stored axis and
 * direction to rotate.
 */
package com.ralnevio.facesdk.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class RotationEndListener extends AnimatorListenerAdapter {
    final AnimationRenderer owner;
    final float axisX;
    final float axisY;
    final boolean clockwise;

    RotationEndListener(AnimationRenderer owner, float axisX, float axisY, boolean clockwise) {
        this.owner = owner;
        this.axisX = axisX;
        this.axisY = axisY;
        this.clockwise = clockwise;
    }

    /**
     * Also reached after a cancel, since Animator reports onAnimationEnd after onAnimationCancel.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        owner.rotate(axisX, axisY, clockwise);
    }
}
