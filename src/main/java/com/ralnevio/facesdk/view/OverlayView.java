package com.ralnevio.facesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralnevio.facesdk.R;

/**
 * Covers the view with the overlay color and leaves the oval clear. Without an oval the whole
 * view is covered.
 */
public final class OverlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int overlayColor;
    private RectF ovalRect;
    private boolean locked;
    private RectF lockedOvalRect;

    public OverlayView(Context context) {
        super(context);
        overlayColor = ContextCompat.getColor(context, R.color.facesdk_overlay_background_dark);
        paint.setColor(overlayColor);
        paint.setStyle(Paint.Style.FILL);
        // Even-odd filling leaves the oval inside the full rect unpainted.
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final RectF oval = locked ? lockedOvalRect : ovalRect;
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (oval != null) {
            path.addOval(oval, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * The rect is kept while locked and drawn once unlocked.
     */
    public void setOvalRect(RectF ovalRect) {
        this.ovalRect = ovalRect;
    }

    /**
     * Holds the clear oval at the given rect until {@link #unlockOval()}, whatever rects are set
     * meanwhile.
     */
    public void lockOval(RectF ovalRect) {
        locked = true;
        lockedOvalRect = ovalRect;
        invalidate();
    }

    public void unlockOval() {
        locked = false;
        lockedOvalRect = null;
        invalidate();
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    /**
     * A transparent background draws nothing, but the color is still kept for
     * {@link #getOverlayColor()}.
     */
    public void setOverlayColor(int overlayColor, boolean backgroundTransparent) {
        this.overlayColor = overlayColor;
        paint.setColor(backgroundTransparent ? Color.TRANSPARENT : overlayColor);
        invalidate();
    }
}
