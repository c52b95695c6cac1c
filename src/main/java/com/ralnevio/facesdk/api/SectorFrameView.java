/*
 * Base view for a frame drawn as sectors around an oval. The constructor reads three dimension
 * resources and then calls the subclass init, so init runs before any subclass field initializers.
 * setOvalRectF grows a given rect into an inner and an outer ring rect, and setNumSectors sets the
 * angle of each sector.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.ralnevio.facesdk.R;

public abstract class SectorFrameView extends View {
    protected float defaultSectorAngle;
    protected RectF ovalRect;
    protected RectF outerRect;
    protected final Path path;
    protected RectF visibleRect;
    protected float sectorAngle;
    protected int sectorNumber;

    protected final float sectorFrameOffset;
    protected final float strokeOffset;
    protected final float frameWidth;

    protected abstract void init();

    public SectorFrameView(Context context) {
        super(context);
        this.path = new Path();
        // -1 means no sector is selected; setOvalRectF(null) resets to it.
        this.sectorNumber = -1;
        // 22.5 degrees, one sixteenth of a circle.
        this.defaultSectorAngle = 22.5f * 1;
        this.sectorFrameOffset = context.getResources().getDimension(R.dimen.facesdk_sector_frame_view_offset);
        this.strokeOffset = context.getResources().getDimension(R.dimen.facesdk_stroke_frame_view_stroke_offset);
        this.frameWidth = context.getResources().getDimension(R.dimen.facesdk_sector_frame_view_width_default);
        init();
    }

    public int getSectorNumber() {
        return this.sectorNumber;
    }

    public void setSectorNumber(int sectorNumber) {
        this.sectorNumber = sectorNumber;
    }

    public void setNumSectors(int numSectors) {
        // 7 sectors give about 51.43 degrees.
        this.sectorAngle = 360f / numSectors;
    }

    public void setOvalRectF(RectF rectF) {
        if (rectF == null) {
            this.ovalRect = null;
            this.visibleRect = null;
            this.sectorNumber = -1;
            return;
        }
        // Each side grows by the stroke offset plus half the frame width, so the stroke's center
        // line sits outside the given rect; outerRect grows a further 0.9 frame widths.
        this.ovalRect = new RectF(rectF.left - strokeOffset - (frameWidth / 2), rectF.top - strokeOffset - (frameWidth / 2), rectF.right + strokeOffset + (frameWidth / 2), rectF.bottom + strokeOffset + (frameWidth / 2));
        this.outerRect = new RectF(this.ovalRect.left - (frameWidth * 0.9f), this.ovalRect.top - (frameWidth * 0.9f), this.ovalRect.right + (frameWidth * 0.9f), this.ovalRect.bottom + (frameWidth * 0.9f));
        this.visibleRect = this.ovalRect;
    }
}
