/*
 * Draws one sector of a ring around an oval: the band between outerRect and a rectangle grown
 * outward by progress times sectorFrameOffset. setProgress animates that growth, and setState
 * fades the view in or out and picks the fill color. reset returns the view to hidden with zero
 * progress. The geometry fields (outerRect, visibleRect, path and the sector angles) come from
 * SectorFrameView.
 */
package com.ralnevio.facesdk.api;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.R;

public final class SectorView extends SectorFrameView {
    private Paint paint;
    private float progress;
    // 0 - shown, 1 - hidden
    private int state = 1;
    /**
     * Marks whether this sector is the target; only then is targetColor used for the fill.
     */
    private boolean isTarget;
    /**
     * Kept so that setState can apply the target color later.
     */
    private int targetColor;

    @Override
    protected final void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.facesdk_sector_view_current_sector_fill));
        // FILL_AND_STROKE also paints a stroke one frame width wide around the filled band.
        paint.setStrokeWidth(frameWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // visibleRect is null once setOvalRectF(null) cleared the oval, though outerRect stays.
        if (outerRect == null || visibleRect == null) return;

        // Nothing is drawn when the band has zero width or the sector is hidden; any state other
        // than 1 draws.
        if (outerRect.equals(visibleRect) || state == 1) return;

        path.reset();

        // Sectors step counterclockwise from defaultSectorAngle; for example, sector 2 with
        // 30-degree sectors and a default of 0 starts at -60 and ends at -30.
        final float startAngle = -sectorNumber * sectorAngle + defaultSectorAngle;
        // One edge runs forward along visibleRect and the other runs back along outerRect, which
        // closes the band for the fill.
        path.arcTo(visibleRect, startAngle, sectorAngle);
        path.arcTo(outerRect, startAngle + sectorAngle, -sectorAngle);

        canvas.drawPath(path, paint);
    }

    public SectorView(Context context) {
        super(context);
    }

    public final void reset() {
        RegulaLog.d("Reset sector view");
        paint.setColor(getResources().getColor(R.color.facesdk_sector_view_current_sector_fill));
        setAlpha(0);
        // Progress returns to 0 with an animation only when the geometry exists.
        setProgress(0);
        state = 1;
    }

    public void setColor(final int color) {
        this.targetColor = color;
        // While the sector is not the target, the default fill stays, and setState applies the
        // stored color once the sector becomes the target.
        paint.setColor(isTarget ? color : getResources().getColor(R.color.facesdk_sector_view_current_sector_fill));
    }

    public void setProgress(final float progress) {
        RegulaLog.d("Progress in view: " + progress + " prev progress: " + this.progress + " sector: " + sectorNumber + " alpha: " + getAlpha());
        final float prevProgress = this.progress;
        this.progress = progress;

        // Without geometry only the value is stored, and setState uses it later without an
        // animation.
        if (outerRect == null) return;

        final float delta = progress - prevProgress;
        // Counts from 1 to 60 over 100 ms, so the first frame already moves a sixtieth of the
        // change.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 60);
        valueAnimator.setDuration(100);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(it -> updateRadius(prevProgress, delta, it));
        valueAnimator.start();
    }

    private void updateRadius(float prevProgress, float delta, final ValueAnimator it) {
        // For example, sectorFrameOffset 20, prevProgress 0.5, delta 0.3 and value 30 give
        // 20 * (0.5 + 0.15) = 13, and value 60 gives 20 * 0.8, the size setState computes.
        final float offset = sectorFrameOffset * (prevProgress + delta * ((int) it.getAnimatedValue()) / 60);

        // Rebuilt on each tick from outerRect, so the offset is absolute rather than cumulative.
        visibleRect = new RectF(
                outerRect.left - offset,
                outerRect.top - offset,
                outerRect.right + offset,
                outerRect.bottom + offset);

        invalidate();
    }

    public final void setState(int state, boolean isTarget) {
        this.isTarget = isTarget;
        RegulaLog.d("Set state: " + state + " is target: " + isTarget + " sector: " + sectorNumber);

        this.state = state;
        clearAnimation();
        switch (state) {
            case 1:
                animate()
                        .alpha(0)
                        .setDuration(250);

                if (outerRect != null) {
                    paint.setColor(getResources().getColor(R.color.facesdk_sector_view_current_sector_fill));
                }
                break;
            case 0:
                animate()
                        .alpha(1)
                        .setDuration(500);

                if (outerRect != null) {
                    paint.setColor(isTarget ? targetColor : getResources().getColor(R.color.facesdk_sector_view_current_sector_fill));
                    // Showing jumps straight to the stored progress without the grow animation.
                    final float offset = sectorFrameOffset * progress;

                    visibleRect = new RectF(
                            outerRect.left - offset,
                            outerRect.top - offset,
                            outerRect.right + offset,
                            outerRect.bottom + offset);
                }
                break;
        }
    }
}
