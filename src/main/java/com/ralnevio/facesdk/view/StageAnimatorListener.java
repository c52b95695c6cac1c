package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.ralnevio.facesdk.api.SectorView;

/**
 * Ends the transition into a stage other than Normal: the sector views, hidden in the Normal
 * stage, are shown on the new oval.
 */
final class StageAnimatorListener extends AnimatorListenerAdapter {
    private final FaceAreaView faceAreaView;

    StageAnimatorListener(FaceAreaView faceAreaView) {
        this.faceAreaView = faceAreaView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (final SectorView sectorView : faceAreaView.sectorViews) {
            sectorView.setVisibility(View.VISIBLE);
        }
        faceAreaView.invalidate();
    }
}
