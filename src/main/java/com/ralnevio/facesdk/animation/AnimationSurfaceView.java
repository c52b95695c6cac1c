/*
 * Hosts AnimationRenderer on a translucent GL surface and offers start, immediate stop and
 * hide-after-fade, using animating to ignore a start while one is in progress. Showing resumes the
 * render thread with onResume and hiding pauses it with onPause.
 */
package com.ralnevio.facesdk.animation;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class AnimationSurfaceView extends GLSurfaceView {
    private AnimationRenderer renderer;
    /**
     * Default 45 degrees, the angle for 8 sectors.
     */
    private float sectorAngle = 45f;
    private boolean animating = false;

    public AnimationSurfaceView(Context context) {
        super(context);
        initRenderer(context);
    }

    private void initRenderer(Context context) {
        renderer = new AnimationRenderer(context);
        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer, which starts the render thread.
        setEGLContextClientVersion(2);
        // 8 bits each for red, green, blue and alpha with a 16-bit depth buffer and no stencil;
        // with the RGBA_8888 holder format the alpha channel reaches the window.
        setEGLConfigChooser(8,8,8,8,16,0);
        this.getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(renderer);
    }

    public AnimationSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer(context);
    }

    public final void startAnimation(int sector, boolean clockwise) {
        // animating is cleared by stopAnimation and when the fade-out from hideAfterAnimation
        // completes; a call made while animating is ignored.
        if (animating) {
            return;
        }
        animating = true;

        setVisibility(VISIBLE);
        onResume();
        renderer.rotateToSector(sector, sectorAngle, clockwise);
    }

    public final void stopAnimation() {
        renderer.cancelAnimations();
        onPause();
        setVisibility(GONE);
        animating = false;
    }

    public final void hideAfterAnimation() {
        renderer.cancelAnimations();
        renderer.fadeOut(() -> {
            onPause();
            setVisibility(GONE);
            animating = false;
        });
    }

    public void setNumSectors(int numSectors) {
        // 8 sectors give 45 degrees and 7 give about 51.43.
        sectorAngle = 360f / numSectors;
    }
}
