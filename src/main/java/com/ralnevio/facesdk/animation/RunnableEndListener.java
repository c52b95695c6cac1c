/*
 * Runs a given action when an animator ends; fadeOut uses it, and a cancel also reaches
 * onAnimationEnd.
 */
package com.ralnevio.facesdk.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class RunnableEndListener extends AnimatorListenerAdapter {
    final Runnable action;

    RunnableEndListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);

        action.run();
    }
}
