/*
 * Restarts the owning FaceAnimationView's animated drawable each time it reports an end, so an
 * animation started by setAnimating(true) keeps repeating while this callback stays registered.
 */
package com.ralnevio.facesdk.api;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

final class AnimationEndCallback extends Animatable2Compat.AnimationCallback {
        final FaceAnimationView owner;

        AnimationEndCallback(FaceAnimationView view) {
            owner = view;
        }

        @Override
        public void onAnimationEnd(Drawable drawable) {
            super.onAnimationEnd(drawable);
            owner.animatedDrawable.start();
        }
    }
