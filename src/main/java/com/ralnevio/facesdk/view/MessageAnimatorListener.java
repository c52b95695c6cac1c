package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends a message animation: the oval hint is hidden and the overlay unlocked, then the caller's
 * listener gets the end.
 */
final class MessageAnimatorListener extends AnimatorListenerAdapter {
    private final FaceAreaView faceAreaView;
    private final Animator.AnimatorListener animatorListener;

    MessageAnimatorListener(FaceAreaView faceAreaView, Animator.AnimatorListener animatorListener) {
        this.faceAreaView = faceAreaView;
        this.animatorListener = animatorListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        faceAreaView.hideOval();
        animatorListener.onAnimationEnd(animation);
    }
}
