/*
 * Draws a filled band between two arcs next to an oval, and draws the oval's outline. The band
 * turns to a new position when the sector number changes. setOvalRectF derives the inner arc
 * rectangle from the oval. onDraw builds the band path from that rectangle and the inherited outer
 * rectangle. setSectorNumber moves startAngle, either at once when the previous number is -1 or
 * through a short animation that redraws on every frame. Geometry values such as sectorAngle,
 * outerRect and frameWidth come from SectorFrameView.
 */
package com.ralnevio.facesdk.api;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

public final class SectorProgressView extends SectorFrameView {
    private Paint targetSectorPaint, ovalPaint;

    private float startAngle;

    public SectorProgressView(Context context) {
        super(context);
        init();
    }

    @Override
    protected final void init() {
        // Stroke widths copy the inherited frameWidth once, here; later changes to frameWidth do
        // not reach these paints.
        targetSectorPaint = new Paint();
        targetSectorPaint.setStrokeWidth(frameWidth);
        targetSectorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        targetSectorPaint.setAntiAlias(true);

        ovalPaint = new Paint();
        ovalPaint.setStrokeWidth(frameWidth);
        ovalPaint.setStyle(Paint.Style.STROKE);
        ovalPaint.setAntiAlias(true);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setOvalRectF has supplied a non-null oval, which is also when
        // visibleRect gets set.
        if (ovalRect == null) {
            return;
        }
        path.reset();
        // The path runs along visibleRect from startAngle through sectorAngle, then back along
        // outerRect with a negative sweep. The two arcs join into one band that FILL_AND_STROKE
        // fills.
        path.arcTo(visibleRect, startAngle, sectorAngle);
        path.arcTo(outerRect, startAngle + sectorAngle, -sectorAngle);
        canvas.drawPath(path, targetSectorPaint);
        canvas.drawOval(ovalRect, ovalPaint);
    }

    public void setTargetSectorColor(int color) {
        // Only the paint changes here, so the new color appears on the next draw.
        targetSectorPaint.setColor(color);
    }

    public void setOvalColor(int color) {
        ovalPaint.setColor(color);
    }

    @Override
    public void setOvalRectF(RectF rectF) {
        super.setOvalRectF(rectF);
        if (ovalRect == null) {
            return;
        }
        // Grows the oval by sectorFrameOffset on every side. For example, an oval spanning 100 to
        // 300 with offset 10 gives 90 to 310, so the inner arc sits just outside the oval outline.
        visibleRect = new RectF(ovalRect.left - sectorFrameOffset, ovalRect.top - sectorFrameOffset,
                ovalRect.right + sectorFrameOffset, ovalRect.bottom + sectorFrameOffset);
    }

    @Override
    public void setSectorNumber(int sectorNumber) {
        int oldSectorNumber = this.sectorNumber;

        super.setSectorNumber(sectorNumber);

        // -1 means there was no previous sector, so the angle is set at once without animation.
        if (oldSectorNumber == -1) {
            startAngle = -sectorNumber * sectorAngle + defaultSectorAngle;
            return;
        }

        // With sectorAngle 30 and defaultSectorAngle 0, going from sector 2 to sector 3 gives
        // oldAngle -60, newAngle -90 and delta -30.
        float oldAngle = -oldSectorNumber * sectorAngle + defaultSectorAngle;
        float newAngle = -sectorNumber * sectorAngle + defaultSectorAngle;
        float delta = newAngle - oldAngle;

        // Runs 60 steps over 500 ms with deceleration. Each step sets startAngle to oldAngle plus
        // step/60 of delta, so step 30 in the example gives -75 and step 60 lands exactly on
        // newAngle. The start is the previous target angle, not wherever an earlier animation has
        // got to.
        ValueAnimator animator = ValueAnimator.ofInt(1, 60);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            startAngle = oldAngle + ((int) animation.getAnimatedValue() * delta / 60f);
            invalidate();
        });
        animator.start();
    }
}
