package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.ralnevio.facesdk.api.SectorView;

/**
 * Ends an oval transition: the sector views, which the frames do not move, are laid on the last
 * frame's oval and optionally faded in. Then the caller's listener, if any, gets the end.
 */
final class OvalTransitionAnimatorListener extends AnimatorListenerAdapter {
    @Nullable
    private final Animator.AnimatorListener animatorListener;
    private final RectF toRect;
    private final RectF fromRect;
    private final FaceAreaView faceAreaView;
    private final boolean fadeSectors;

    OvalTransitionAnimatorListener(@Nullable Animator.AnimatorListener animatorListener, RectF toRect, RectF fromRect,
                                   FaceAreaView faceAreaView, boolean fadeSectors) {
        this.animatorListener = animatorListener;
        this.toRect = toRect;
        this.fromRect = fromRect;
        this.faceAreaView = faceAreaView;
        this.fadeSectors = fadeSectors;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Same as the last frame: a square as tall as toRect, centered on fromRect.
        final float half = toRect.height() / 2;
        final RectF rect = new RectF(fromRect.centerX() - half, fromRect.centerY() - half,
                fromRect.centerX() + half, fromRect.centerY() + half);
        for (final SectorView sectorView : faceAreaView.sectorViews) {
            sectorView.setOvalRectF(rect);
            if (fadeSectors) {
                sectorView.animate().alpha(1).setDuration(250);
            }
        }
        faceAreaView.invalidate();
        if (animatorListener != null) {
            animatorListener.onAnimationEnd(animation);
        }
    }
}
