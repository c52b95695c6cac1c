/*
 * Draws the face-positioning overlay over a camera preview from a stack of child views: a dimmed
 * overlay, the oval border, a sector progress ring, per-sector views and an animated oval hint.
 * initOvalAreas converts two preview-space ovals into view rectangles, the first kept as
 * initialOvalRect and the second as ovalRect, and the later animations, stage switches and
 * hold-still styling all read those two rects. setStage toggles between the Normal stage, which
 * shows the border and grows the oval, and other stages, which show the sector ring and resize the
 * oval toward initialOvalRect. The animating flag, set by lockOverlay and cleared by
 * unlockOverlay, stops animateToMessage and showOvalTarget from starting while it is set, and the
 * overridden invalidate redraws every child together.
 */
package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.api.FaceAnimationView;
import com.ralnevio.facesdk.api.FaceMessage;
import com.ralnevio.facesdk.api.OvalArea;
import com.ralnevio.facesdk.api.ProcessingStage;
import com.ralnevio.facesdk.api.SectorProgressView;
import com.ralnevio.facesdk.api.SectorView;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;

import java.util.ArrayList;

public final class FaceAreaView extends FrameLayout {
    private int whiteOverlayColor;
    private int darkOverlayColor;
    /**
     * Once set by setOvalAreaReady, setLightState switches from the theme colors to fixed literal
     * overlay colors.
     */
    private boolean ovalAreaReady;
    private boolean backgroundTransparent;
    /**
     * View-space rect of the first oval area: the start geometry for animateToMessage and the
     * target when setStage leaves the Normal stage.
     */
    private RectF initialOvalRect;
    /**
     * Preview-to-view scale and preview size kept by initOvalAreas so animateToMessage can map a
     * face rect the same way ovalAreaToRect maps oval areas.
     */
    private float scaleX;
    private float scaleY;
    private int previewWidth;
    private int previewHeight;
    SectorProgressView sectorProgressView;
    /**
     * View-space rect of the second oval area: the working oval the overlay locks to, the border
     * follows in the Normal stage and showOvalTarget sizes its hint from.
     */
    RectF ovalRect;

    private int activeSectorColor;
    private int activeStrokeColor;
    /**
     * True while the overlay is locked; lockOverlay and unlockOverlay act only on a change, and
     * animateToMessage and showOvalTarget do nothing while it is set.
     */
    boolean animating;
    /**
     * Read by applyConfiguration to choose the border color, so a configuration applied during
     * hold-still keeps the active color.
     */
    private boolean faceHoldStill;
    private OverlayView overlayView;
    private BorderView borderView;
    /**
     * Rebuilt by setNumSectors; each view carries one entry of sectorNumbers as its sector number.
     */
    final ArrayList<SectorView> sectorViews = new ArrayList<>();
    private int normalStrokeColor;
    /**
     * While this is the Near stage, setFaceHoldStill ignores every call.
     */
    private ProcessingStage processingStage = ProcessingStage.eFL_ProcessingStage_Normal;
    FaceAnimationView ovalView;

    public FaceAreaView(final Context context) {
        super(context);
        // currentSector starts at -1 so the first valid setCurrSector call always differs from it
        // and applies. sectorNumbers maps a 0-based sector index to the 1-based number the sector
        // views use, e.g. index 2 to 3.
        currentSector = -1;
        sectorNumbers = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
        this.loadOverlayColors(context);
        this.initChildViews();
    }

    public FaceAreaView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        currentSector = -1;
        sectorNumbers = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
        this.loadOverlayColors(context);
        this.initChildViews();
    }

    public FaceAreaView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        currentSector = -1;
        sectorNumbers = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
        this.loadOverlayColors(context);
        this.initChildViews();
    }

    private void initChildViews() {

        ConstraintLayout layout = new ConstraintLayout(getContext());
        layout.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT));
        {
            this.overlayView = new OverlayView(this.getContext());
            this.borderView = new BorderView(this.getContext());
            this.sectorProgressView = new SectorProgressView(this.getContext());
            this.ovalView = new FaceAnimationView(this.getContext());
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.overlayView.setLayoutParams(params);
            this.borderView.setLayoutParams(params);
            this.sectorProgressView.setLayoutParams(params);
            this.ovalView.setLayoutParams(params);

            // Views added later draw on top, so the stacking order is overlay, border, sector
            // progress ring, then the animated oval hint.
            layout.addView(this.overlayView);
            layout.addView(this.borderView);
            layout.addView(this.sectorProgressView);
            layout.addView(this.ovalView);
        }

        this.addView(layout);
    }

    /**
     * Stops the oval hint and clears the animating flag through unlockOverlay, so animateToMessage
     * and showOvalTarget can run again.
     */
    public final void hideOval() {
        ovalView.setAnimating(false, null);
        ovalView.setVisibility(GONE);
        unlockOverlay();
    }

    /**
     * Fixed index-to-number table for eight sectors; setCurrSector, setNumSectors and
     * setTargetSector all index it, so indexes run from 0 to 7.
     */
    private final int[] sectorNumbers;
    private int currentSector;

    /**
     * Clears the oval geometry from the overlay, border, sectors and progress ring and returns to
     * the Normal stage, leaving the border visible and everything sector-related hidden; the oval
     * hint view and the stored rects are untouched.
     */
    public final void resetView() {
        this.overlayView.setOvalRect(null);

        this.borderView.setOvalRectF(null);
        this.borderView.setVisibility(VISIBLE);

        for (final SectorView sectorView : sectorViews) {
            sectorView.setVisibility(INVISIBLE);
            sectorView.setOvalRectF(null);
        }

        this.sectorProgressView.setOvalRectF(null);
        this.sectorProgressView.setVisibility(INVISIBLE);

        processingStage = ProcessingStage.eFL_ProcessingStage_Normal;
        this.invalidate();
    }

    /**
     * Maps an ellipse given by center and semi-axes in preview coordinates to a view rect: each
     * edge is scaled, then shifted by half the size difference so the preview sits centered in the
     * view. E.g. view width 1080, preview width 1000, scaleX 1, center.x 500 and axis.x 200 give
     * diffX 40, left 340 and right 740. A null view yields an empty rect.
     */
    public static RectF ovalAreaToRect(final FaceAreaView faceAreaView, final OvalArea ovalArea, float scaleX, float scaleY,
                                       int previewWidth, int previewHeight) {
        if (faceAreaView == null) {
            return new RectF(0, 0, 0, 0);
        }

        float diffX = ((float) faceAreaView.getWidth() - previewWidth) / 2;
        float diffY = ((float) faceAreaView.getHeight() - previewHeight) / 2;

        return new RectF(
                (ovalArea.center.x - ovalArea.axis.x) * scaleX + diffX,
                (ovalArea.center.y - ovalArea.axis.y) * scaleY + diffY,
                (ovalArea.center.x + ovalArea.axis.x) * scaleX + diffX,
                (ovalArea.center.y + ovalArea.axis.y) * scaleY + diffY);
    }

    public final void setOvalAreaReady() {
        this.ovalAreaReady = true;
    }

    /**
     * Expects exactly two oval areas. The scale and preview size are stored even when the list is
     * rejected, and in that case both rects keep their previous values.
     */
    public final void initOvalAreas(final ArrayList ovalAreas, float scaleX, float scaleY, int previewWidth, int previewHeight) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        if (ovalAreas == null || ovalAreas.size() != 2) {
            RegulaLog.e("Cannot init face area for empty oval area list");
            return;
        }

        // The offsets use this view's current width and height, which are 0 before layout, so the
        // rects only line up once the view has been measured.
        this.initialOvalRect = ovalAreaToRect(this, (OvalArea) ovalAreas.get(0), scaleX, scaleY, previewWidth, previewHeight);
        this.ovalRect = ovalAreaToRect(this, (OvalArea) ovalAreas.get(1), scaleX, scaleY, previewWidth, previewHeight);
    }

    private void loadOverlayColors(final Context context) {
        // Reads the overlay colors from the SDK overlay style with literal fallbacks, and recycles
        // the TypedArray in finally so it is released even if a lookup throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(R.style.FaceSdkTheme_FaceOverlayStyle, R.styleable.FaceSdk);
        try {
            darkOverlayColor = attributes.getColor(R.styleable.FaceSdk_facesdk_colorOverlayBackgroundDark, Color.parseColor("#A6000000"));
            whiteOverlayColor = attributes.getColor(R.styleable.FaceSdk_facesdk_colorOverlayBackgroundWhite, Color.parseColor("#F0FFFFFF"));
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Returns false without starting anything while the overlay is locked or before initOvalAreas
     * has set initialOvalRect; otherwise it locks the overlay, shows the oval hint and runs a
     * one-second, 60-step animation.
     */
    public final boolean animateToMessage(
            RectF startRect,
            final FaceMessage message,
            final Animator.AnimatorListener animatorListener) {
        if (animating || this.initialOvalRect == null) {
            return false;
        }

        this.lockOverlay();
        Point axis = new Point();
        Point center = new Point();
        // Local rect that shadows the ovalRect field; it stays null unless the message is
        // FitFaceIntoOval, and only that branch reads it.
        RectF ovalRect = null;

        if (message == FaceMessage.eFL_Message_FitFaceIntoOval) {
            // For FitFaceIntoOval, startRect is a face rect in preview coordinates; it is reduced
            // to a center and semi-axes in whole pixels, then mapped to view space the same way
            // ovalAreaToRect does.
            axis.x = (int) startRect.width() / 2;
            axis.y = (int) startRect.height() / 2;
            center.x = (int) startRect.centerX();
            center.y = (int) startRect.centerY();
            float diffX = ((float) getWidth() - previewWidth) / 2;
            float diffY = ((float) getHeight() - previewHeight) / 2;

            ovalRect = new RectF(
                    (center.x - axis.x) * scaleX + diffX,
                    (center.y - axis.y) * scaleY + diffY,
                    (center.x + axis.x) * scaleX + diffX,
                    (center.y + axis.y) * scaleY + diffY);
            // Mirrors the rect horizontally across the view width, e.g. left 100 and right 300 in
            // a 1080-wide view become 780 and 980.
            ovalRect.set(getWidth() - ovalRect.right, ovalRect.top, getWidth() - ovalRect.left, ovalRect.bottom);
        }

        RectF finalOvalRect = ovalRect;
        // Size and center of initialOvalRect, truncated to ints; the FitFaceIntoOval frames keep
        // this size and the zoom frames scale around this center.
        int startWidth = (int) (this.initialOvalRect.right - this.initialOvalRect.left);
        int startHeight = (int) (this.initialOvalRect.bottom - this.initialOvalRect.top);
        int cx = (int) (this.initialOvalRect.left + startWidth / 2);
        int cy = (int) (this.initialOvalRect.top + startHeight / 2);

        // Scale at the start of the zoom: the oval shrinks from 1.6 times for MoveAway and grows
        // from 0.5 times for any other message, ending at full size.
        final float from = message == FaceMessage.eFL_Message_MoveAway ? 1.6f : 0.5f;
        final float to = 1;

        ovalView.setVisibility(VISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(1, 60);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            int currentStep = (int) animation.getAnimatedValue();
            // ofInt(1, 60) yields steps 1 to 60, so delta runs from 1/60 up to exactly 1.
            float delta = currentStep / 60.0f;
            if (message == FaceMessage.eFL_Message_FitFaceIntoOval) {
                // Slides the top-left corner from the mirrored face rect toward initialOvalRect
                // while keeping the initial oval's size; with lefts of 100 and 300, delta 0.5 puts
                // it at 200.
                int left = (int) (finalOvalRect.left + (initialOvalRect.left - finalOvalRect.left) * delta);
                int top = (int) (finalOvalRect.top + (initialOvalRect.top - finalOvalRect.top) * delta);
                ovalView.setOvalRectF(new RectF(left, top, left + startWidth, top + startHeight));
            } else {
                // E.g. startWidth 200 with from 0.5: at delta 0.5 the scale is 0.75, so the
                // half-width is 75 on each side of cx.
                float currentScale = from + (to - from) * delta;
                float currentOvalWidth = startWidth  / 2.0f * currentScale;
                float currentOvalHeight = startHeight / 2.0f * currentScale;
                ovalView.setOvalRectF(new RectF(
                        cx - currentOvalWidth,
                        cy - currentOvalHeight,
                        cx + currentOvalWidth,
                        cy + currentOvalHeight));
            }
            ovalView.invalidate();
        });
        animator.addListener(new MessageAnimatorListener(this, animatorListener));
        animator.start();
        return true;
    }

    /**
     * Sets the ring count on the sector progress view only; the separate sector views are rebuilt
     * by setNumSectors.
     */
    public final void setSectorRingCount(final int count) {
        this.sectorProgressView.setNumSectors(count);
    }

    /**
     * Resizes the overlay, progress ring and border together from fromRect's size to toRect's over
     * 250 ms; does nothing if either rect is null.
     */
    final void animateOvalTransition(final RectF fromRect,
                                     final RectF toRect,
                                     final boolean fadeSectors,
                                     @Nullable final Animator.AnimatorListener animatorListener) {
        if (fromRect == null || toRect == null) {
            return;
        }

        // Only heights are used, and every frame is a square centered on fromRect, so the
        // intermediate frames follow neither toRect's width nor its center.
        final float from = fromRect.height();
        final float to = toRect.height();
        final float delta = to - from;

        float numFrames = 60;
        ValueAnimator animator = ValueAnimator.ofInt(1, (int) numFrames);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            int currentStep = (int) animation.getAnimatedValue();
            // E.g. from 300 to 200: step 30 gives size 250 and half 125, and the last step, 60,
            // gives exactly 200.
            float size = from + delta * currentStep / numFrames;
            float half = size / 2;
            RectF inRect = new RectF(fromRect.centerX() - half, fromRect.centerY() - half, fromRect.centerX() + half, fromRect.centerY() + half);

            this.overlayView.setOvalRect(inRect);
            this.sectorProgressView.setOvalRectF(inRect);
            this.borderView.setOvalRectF(inRect);
            this.invalidate();
        });

        animator.addListener(new OvalTransitionAnimatorListener(animatorListener, toRect, fromRect, this, fadeSectors));
        animator.start();
    }

    // Grows the oval from its center up to the size of the target rect.
    private void animateOvalSize(final RectF targetRect) {
        if (targetRect == null) {
            return;
        }

        final float to = targetRect.height();

        float numFrames = 60;
        ValueAnimator animator = ValueAnimator.ofInt(1, (int) numFrames);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            int currentStep = (int) animation.getAnimatedValue();
            // Size grows linearly from to/60 at step 1 to the full target height at step 60, as a
            // square on the target's center; unlike animateOvalTransition it leaves the progress
            // ring alone and attaches no listener.
            float size = to * currentStep / numFrames;
            float half = size / 2;
            RectF inRect = new RectF(targetRect.centerX() - half, targetRect.centerY() - half, targetRect.centerX() + half, targetRect.centerY() + half);

            this.overlayView.setOvalRect(inRect);
            this.borderView.setOvalRectF(inRect);

            this.invalidate();
        });

        animator.start();
    }

    /**
     * The active stroke and sector colors are kept in fields so later setFaceHoldStill and
     * setNumSectors calls reuse them; sector views that already exist are recolored here, while
     * setNumSectors run before this call would have used the field's default of 0.
     */
    public final void applyConfiguration(final UiConfiguration uiConfiguration) {
        this.sectorProgressView.setTargetSectorColor(uiConfiguration.getColor(CustomizationColor.CAMERA_SCREEN_SECTOR_TARGET, this.getResources()));
        this.sectorProgressView.setOvalColor(uiConfiguration.getColor(CustomizationColor.CAMERA_SCREEN_STROKE_NORMAL, this.getResources()));

        this.activeStrokeColor = uiConfiguration.getColor(CustomizationColor.CAMERA_SCREEN_STROKE_ACTIVE, this.getResources());
        this.normalStrokeColor = uiConfiguration.getColor(CustomizationColor.CAMERA_SCREEN_STROKE_NORMAL, this.getResources());
        this.borderView.setBorderColor(this.faceHoldStill ? this.activeStrokeColor : this.normalStrokeColor);

        this.activeSectorColor = uiConfiguration.getColor(CustomizationColor.CAMERA_SCREEN_SECTOR_ACTIVE, this.getResources());
        for (final SectorView sectorView : this.sectorViews) {
            sectorView.setColor(this.activeSectorColor);
        }
        this.invalidate();
    }

    /**
     * Requires ovalRect from initOvalAreas. The hint is a square two-thirds of the oval's height,
     * centered on it, e.g. height 600 gives radius 200 and a 400 by 400 rect; nothing happens
     * while the overlay is locked.
     */
    public final void showOvalTarget() {
        if (animating) return;

        this.lockOverlay();
        final float radius = (ovalRect.height()) / 3;
        RectF inRect = new RectF(ovalRect.centerX() - radius, ovalRect.centerY() - radius, ovalRect.centerX() + radius, ovalRect.centerY() + radius);

        this.ovalView.setAnimating(true, inRect);
        this.ovalView.setVisibility(VISIBLE);
        this.ovalView.invalidate();
    }

    /**
     * setFaceHoldStill does nothing in the Near stage, but the border's hold-still effect is
     * started either way.
     */
    public final void showHoldStill() {
        this.setFaceHoldStill(true);
        this.borderView.startHoldStill();
    }

    /**
     * Locks the overlay cutout to the current ovalRect; a second call while locked is ignored, so
     * the first rect stays.
     */
    public final void lockOverlay() {
        if (animating) return;

        animating = true;
        this.overlayView.lockOval(getOvalRectF());
    }

    public RectF getOvalRectF() {
        return this.ovalRect;
    }

    public int getOverlayColor() {
        return this.overlayView.getOverlayColor();
    }

    public final void hideHoldStill() {
        this.setFaceHoldStill(false);
        this.borderView.stopHoldStill();
    }

    /**
     * Only clears the lock when one is held, so calling it twice is harmless.
     */
    public final void unlockOverlay() {
        if (!animating) return;

        animating = false;
        this.overlayView.unlockOval();
    }

    /**
     * The children draw their own content, so invalidating this container alone would not redraw
     * them; every animation frame relies on this fan-out.
     */
    @Override
    public final void invalidate() {
        super.invalidate();
        this.overlayView.invalidate();
        this.borderView.invalidate();
        this.sectorProgressView.invalidate();
        for (final SectorView sectorView : this.sectorViews) {
            sectorView.invalidate();
        }
    }

    /**
     * Takes effect only at the next setLightState call, which passes it to the overlay.
     */
    public void setBackgroundOverlayTransparent(boolean backgroundTransparent) {
        this.backgroundTransparent = backgroundTransparent;
    }

    /**
     * Accepts indexes 0 to 7 and skips a repeat of the current index. The sector whose number
     * matches sectorNumbers[index] gets state 0 and all others state 1, each told whether that
     * number is the progress ring's target; e.g. index 2 selects sector 3.
     */
    public void setCurrSector(int sectorIndex) {
        if (sectorIndex >= 0 && sectorIndex <= 7 && this.currentSector != sectorIndex) {
            this.currentSector = sectorIndex;
            for (final SectorView sectorView : this.sectorViews) {
                final int sectorNum = sectorNumbers[sectorIndex];
                final boolean isTargetSector = sectorNum == this.sectorProgressView.getSectorNumber();
                if (sectorView.getSectorNumber() == sectorNum) {
                    sectorView.setState(0, isTargetSector);
                } else {
                    sectorView.setState(1, isTargetSector);
                }
                sectorView.invalidate();
            }
        }
    }

    /**
     * Stroke width comes from the active or default dimension and is applied around the current
     * ovalRect.
     */
    public void setFaceHoldStill(boolean hold) {
        if (processingStage == ProcessingStage.eFL_ProcessingStage_Near) {
            return;
        }

        this.faceHoldStill = hold;
        this.borderView.setBorderColor(hold ? this.activeStrokeColor : this.normalStrokeColor);

        int strokeWidthRes = hold ? R.dimen.facesdk_stroke_frame_view_stroke_width_active : R.dimen.facesdk_stroke_frame_view_stroke_width_default;
        this.borderView.updateStroke(this.ovalRect, this.getResources().getDimension(strokeWidthRes));
        this.borderView.invalidate();
    }

    /**
     * Before setOvalAreaReady the theme colors from loadOverlayColors apply; afterwards the same
     * literals that serve as their fallbacks are used, so theme overrides stop applying.
     */
    public void setLightState(boolean light) {
        int overlayColor = ovalAreaReady ? Color.parseColor(light ? "#F0FFFFFF" : "#A6000000") : (light ? whiteOverlayColor : darkOverlayColor);
        this.overlayView.setOverlayColor(overlayColor, backgroundTransparent);
    }

    /**
     * Replaces any earlier tagged sector layout and clears sectorViews, then adds numSectors
     * full-size views numbered from sectorNumbers in order, each starting fully transparent with
     * the active sector color.
     */
    public void setNumSectors(final int numSectors) {
        ConstraintLayout layout = findViewWithTag("SectorsConstraintLayout");
        removeView(layout);
        sectorViews.clear();

        layout = new ConstraintLayout(this.getContext());
        layout.setTag("SectorsConstraintLayout");
        layout.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT));
        {
            for (int sectorIndex = 0; sectorIndex < numSectors; ++sectorIndex) {
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                final SectorView sectorView = new SectorView(this.getContext());
                sectorView.setNumSectors(numSectors);
                sectorView.setSectorNumber(this.sectorNumbers[sectorIndex]);
                sectorView.setLayoutParams(params);
                sectorView.setColor(this.activeSectorColor);
                layout.addView(sectorView);

                sectorView.setAlpha(0);
                this.sectorViews.add(sectorView);
            }
        }
        this.addView(layout);
        this.invalidate();
    }

    /**
     * Forwards the same progress value to the border and to every sector view.
     */
    public void setProgress(float progress) {
        this.borderView.setProgress(progress);
        for (final SectorView sectorView : this.sectorViews) {
            sectorView.setProgress(progress);
        }
    }

    public void setRotation(final int rotation) {
    }

    /**
     * The stage is stored before branching, so setFaceHoldStill and later calls see the new stage.
     * Normal shows the border on ovalRect, hides and clears the sectors and ring, and grows the
     * oval to ovalRect; any other stage ends hold-still, hides the border, shows the ring and
     * animates from ovalRect to initialOvalRect with sector fading requested.
     */
    public void setStage(final ProcessingStage processingStage) {
        this.processingStage = processingStage;
        if (processingStage == ProcessingStage.eFL_ProcessingStage_Normal) {
            this.borderView.setOvalRectF(ovalRect);
            this.borderView.setVisibility(VISIBLE);

            for (final SectorView sectorView : this.sectorViews) {
                sectorView.setVisibility(INVISIBLE);
                sectorView.setOvalRectF(null);
            }

            this.sectorProgressView.setOvalRectF(null);
            this.sectorProgressView.setVisibility(INVISIBLE);

            animateOvalSize(ovalRect);
            this.invalidate();
        } else {
            // With the stage already stored, entering Near leaves faceHoldStill and the border
            // color unchanged, though the border's hold-still effect still stops.
            this.hideHoldStill();

            this.borderView.setOvalRectF(null);
            this.borderView.setVisibility(INVISIBLE);
            this.sectorProgressView.setVisibility(VISIBLE);
            animateOvalTransition(ovalRect, initialOvalRect, true, new StageAnimatorListener(this));
        }
    }

    /**
     * Sets the progress ring's target sector number and resets every sector view; currentSector is
     * not reset, so a following setCurrSector with the same index is skipped.
     */
    public void setTargetSector(final int targetSectorIndex) {
        // targetSectorIndex is an index from 0 to 7. It is not range-checked.
        this.sectorProgressView.setSectorNumber(this.sectorNumbers[targetSectorIndex]);
        this.sectorProgressView.invalidate();
        for (final SectorView sectorView : this.sectorViews) {
            sectorView.reset();
            sectorView.invalidate();
        }
    }
}
