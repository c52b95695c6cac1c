/*
 * Draws one of two things over the inherited sector frame: a looping animated vector drawable
 * inside caller-given bounds or, when none is active, a fallback drawable stretched to the
 * inherited ovalRect. setAnimating is the only switch. It stores or clears bounds and either
 * starts the animation or stops it and unhooks its callbacks, while onDraw picks the mode from
 * whether bounds is set.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.ralnevio.facesdk.R;

public final class FaceAnimationView extends SectorFrameView {

    AnimatedVectorDrawableCompat animatedDrawable;

    private Drawable fallbackDrawable;
    protected RectF bounds;

    private void loadDrawables(Context context) {
        fallbackDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_face_android);
        animatedDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.brightness_animation);
    }

    public void setAnimating(boolean isAnimating, RectF bounds) {
        // AnimatedVectorDrawableCompat.create returns null when the resource cannot be inflated;
        // then every call here is ignored and only the fallback is drawn.
        if (animatedDrawable == null) {
            return;
        }
        if (!isAnimating) {
            this.bounds = null;
            animatedDrawable.stop();
            animatedDrawable.clearAnimationCallbacks();
            return;
        }
        this.bounds = bounds;
        animatedDrawable.registerAnimationCallback(new AnimationEndCallback(this));
        animatedDrawable.start();
    }

    public FaceAnimationView(Context context) {
        super(context);
        loadDrawables(context);
    }

    @Override
    protected void init() {
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bounds != null && animatedDrawable != null) {
            animatedDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            animatedDrawable.draw(canvas);
            // Requesting another draw from inside onDraw keeps frames coming while bounds is set;
            // clearing bounds ends this loop.
            invalidate();
        } else if (ovalRect != null && fallbackDrawable != null) {
            fallbackDrawable.setBounds((int) ovalRect.left, (int) ovalRect.top, (int) ovalRect.right, (int) ovalRect.bottom);
            fallbackDrawable.draw(canvas);
        }
    }

}
