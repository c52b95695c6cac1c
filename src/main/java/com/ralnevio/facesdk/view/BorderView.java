package com.ralnevio.facesdk.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralnevio.facesdk.R;

/**
 * Draws the stroke around the oval and, over it, an arc for the progress, from the top and
 * clockwise. While the face holds still the border pulses.
 */
public final class BorderView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ovalRect;
    private float progress;
    private ObjectAnimator holdStillAnimator;

    public BorderView(Context context) {
        super(context);
        final float strokeWidth = context.getResources().getDimension(R.dimen.facesdk_stroke_frame_view_stroke_width_default);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.facesdk_overlay_border_default));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.facesdk_overlay_border_active));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ovalRect == null) {
            return;
        }
        canvas.drawOval(ovalRect, borderPaint);
        // Progress 1 or more closes the arc into the full oval.
        if (progress > 0) {
            canvas.drawArc(ovalRect, -90, 360 * Math.min(progress, 1f), false, progressPaint);
        }
    }

    /**
     * Null hides the border.
     */
    public void setOvalRectF(RectF ovalRect) {
        this.ovalRect = ovalRect;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    /**
     * Sets the stroke width of the border and the progress arc, drawn around the given oval.
     */
    public void updateStroke(RectF ovalRect, float strokeWidth) {
        this.ovalRect = ovalRect;
        borderPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Starts the pulse. It is called for every hold-still frame, so a running pulse is left as is.
     */
    public void startHoldStill() {
        if (holdStillAnimator != null) {
            return;
        }
        holdStillAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.4f);
        holdStillAnimator.setDuration(500);
        holdStillAnimator.setRepeatMode(ValueAnimator.REVERSE);
        holdStillAnimator.setRepeatCount(ValueAnimator.INFINITE);
        holdStillAnimator.start();
    }

    /**
     * Stops the pulse and restores full opacity. Does nothing when no pulse runs.
     */
    public void stopHoldStill() {
        if (holdStillAnimator == null) {
            return;
        }
        holdStillAnimator.cancel();
        holdStillAnimator = null;
        setAlpha(1f);
    }
}
