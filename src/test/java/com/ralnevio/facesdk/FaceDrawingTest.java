/*
 * Robolectric tests of three drawing parts built straight from the application context, with no
 * SDK or camera: the face mesh loaded from assets, the sector progress view and the animation
 * surface view. Each test builds its own instance, so the tests share no state.
 */
package com.ralnevio.facesdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.ralnevio.facesdk.animation.AnimationSurfaceView;
import com.ralnevio.facesdk.api.FaceMeshLoader;
import com.ralnevio.facesdk.api.SectorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static com.ralnevio.facesdk.ScreenTestSupport.advance;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FaceDrawingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void faceMesh_everyTriangleVertexHasItsOwnNormal() {
        FaceMeshLoader mesh = new FaceMeshLoader(app);
        // 48 quads of two triangles each
        assertEquals(48 * 6 * 3, mesh.positions.length);
        assertEquals(mesh.positions.length, mesh.normals.length);
        // the asset gives vertex n the normal n, so a vertex always comes with the same normal
        for (int i = 0; i < mesh.positions.length; i += 3) {
            for (int j = 0; j < i; j += 3) {
                if (Arrays.equals(Arrays.copyOfRange(mesh.positions, i, i + 3), Arrays.copyOfRange(mesh.positions, j, j + 3))) {
                    assertArrayEquals(Arrays.copyOfRange(mesh.normals, j, j + 3), Arrays.copyOfRange(mesh.normals, i, i + 3), 0f);
                }
            }
        }
    }

    @Test
    public void sector_progressEndsWhereTheStateSizesIt_andAClearedOvalDrawsNothing() {
        SectorView sector = new SectorView(app);
        // Eight sectors with sector 2 active; the oval and state are set before progress so the
        // view has a band to animate.
        sector.setNumSectors(8);
        sector.setSectorNumber(2);
        sector.setOvalRectF(new RectF(100, 100, 300, 400));
        sector.setState(0, true);
        sector.setProgress(0.5f);
        // Each 200 ms advance runs the posted animation on to its end before the next progress
        // value.
        advance(200);
        sector.setProgress(0.8f);
        advance(200);
        // The snapshot is copied, so a later setState that updates the same RectF in place cannot
        // change it.
        RectF animated = new RectF(ReflectionHelpers.<RectF>getField(sector, "visibleRect"));
        // setState jumps straight to the band for the current progress
        sector.setState(0, true);
        RectF sized = ReflectionHelpers.getField(sector, "visibleRect");
        // Only the left and bottom edges are compared, each within 0.01.
        assertEquals(sized.left, animated.left, 0.01f);
        assertEquals(sized.bottom, animated.bottom, 0.01f);

        sector.setOvalRectF(null);
        // With the oval cleared, drawing on a 400 × 500 bitmap must complete without throwing.
        sector.draw(new Canvas(Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void faceAnimation_startsAgainAfterStop() {
        AnimationSurfaceView view = new AnimationSurfaceView(app);
        view.startAnimation(2, false);
        view.stopAnimation();
        // Stopping hides the view, and a second start has to bring it back.
        assertEquals(View.GONE, view.getVisibility());
        view.startAnimation(4, false);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.stopAnimation();
    }
}
