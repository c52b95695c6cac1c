/*
 * Draws a translucent, single-colored mesh with OpenGL ES 2.0 and animates it as a short fade and
 * tilt toward a chosen sector. GLSurfaceView calls the three renderer callbacks on its GL thread:
 * onSurfaceCreated loads the mesh into a direct buffer and links the shader program,
 * onSurfaceChanged builds the projection and view matrices, and onDrawFrame combines them with
 * rotationMatrix and draws. The animators started by rotateToSector, rotate and fadeOut write only
 * rotationMatrix and alpha, which onDrawFrame reads on each frame. The fade-in from rotateToSector
 * starts the tilt through RotationEndListener when it ends, and fadeOut runs the caller's action
 * through RunnableEndListener.
 */
package com.ralnevio.facesdk.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.ralnevio.facesdk.api.FaceMeshLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class AnimationRenderer implements GLSurfaceView.Renderer {
    /**
     * Applied to the model before view and projection; each animator update and rotateToSector
     * overwrite it whole.
     */
    private final float[] rotationMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final Context context;

    private FloatBuffer vertexBuffer;
    private FaceMeshLoader model;
    /**
     * Fixed light gray sent as vColor; only alpha changes over time.
     */
    private float[] color = {0.92f, 0.92f, 0.92f};
    /**
     * Starts at 0, so the mesh is invisible until the fade-in in rotateToSector raises it toward
     * 1.
     */
    private float alpha = 0f;
    private int program;
    private int positionLocation;
    private int mvpLocation;
    private int colorLocation;
    private int alphaLocation;

    private ValueAnimator rotateAnimator;
    private ValueAnimator fadeAnimator;

    @Override
    public final void onDrawFrame(GL10 gl) {
        // With no glClearColor call here, the clear uses the GL default of transparent black.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, mvpMatrix, 0, rotationMatrix, 0);

        GLES20.glUseProgram(program);

        // Rewinds the buffer so GL reads from the first float on every frame.
        vertexBuffer.position(0);
        // Three floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glUniform3fv(colorLocation, 1, color, 0);
        GLES20.glUniform1f(alphaLocation, alpha);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        // The vertex count is the float count over three; for example 36 floats draw 12 vertices,
        // which make four triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, model.positions.length/3);

        GLES20.glDisableVertexAttribArray(positionLocation);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // For 1080 by 1920 this gives 0.5625, so the frustum spans x from -0.5625 to 0.5625 while
        // y spans -1 to 1, keeping the mesh's proportions.
        float aspectRatio = (float) width / height;

        Matrix.frustumM(
                projectionMatrix,
                0,
                -aspectRatio,
                aspectRatio,
                -1f,
                1f,
                2f,
                10f
        );

        // Camera at z = 3 looking toward -z with y up; with near 2 and far 10 the visible depth
        // covers world z from 1 down to -7, so a mesh around the origin sits 3 units away.
        Matrix.setLookAtM(
                viewMatrix,
                0,
                0f, 0f, 3f,
                0f, 0f,
                -5f,
                0f, 1f, 0f
        );
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_BLEND);
        // Color is blended by source alpha, while the written alpha is the fragment's own alpha
        // (factors ONE and ZERO), so the surface's alpha channel carries u_alpha.
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ZERO);

        // Mesh loading and all GL objects are created here on the GL thread, since GL calls need
        // the current context that exists only once the surface is created.
        model = new FaceMeshLoader(this.context);

        // glVertexAttribPointer needs a direct buffer in native byte order; a heap FloatBuffer
        // cannot be passed to it.
        vertexBuffer = ByteBuffer.allocateDirect(model.positions.length * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(model.positions).position(0);

        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        String vertexShaderCode = "uniform mat4 uMVPMatrix;"
                + "attribute vec4 vPosition;"
                + "void main() {"
                + "  gl_Position = uMVPMatrix * vPosition;"
                + "}";
        GLES20.glShaderSource(vertexShader, vertexShaderCode);
        GLES20.glCompileShader(vertexShader);
        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        String fragmentShaderCode = "precision mediump float;"
                + "uniform vec3 vColor;uniform float u_alpha;void main() {"
                + "gl_FragColor = vec4(vColor,u_alpha);"
                + "}";
        GLES20.glShaderSource(fragmentShader, fragmentShaderCode);
        GLES20.glCompileShader(fragmentShader);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // These names must match the shader source strings above; glGetAttribLocation returns -1
        // for a name the linked program does not have.
        positionLocation = GLES20.glGetAttribLocation(program, "vPosition");
        mvpLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        colorLocation = GLES20.glGetUniformLocation(program, "vColor");
        alphaLocation = GLES20.glGetUniformLocation(program, "u_alpha");

        GLES20.glEnable(GLES20.GL_BLEND);
    }

    /**
     * Only stores the context; all GL work waits for onSurfaceCreated.
     */
    public AnimationRenderer(Context context) {
        this.context = context;
    }

    /**
     * Tilts the mesh 20 degrees over 500 ms about the axis (axisX, axisY, 0): clockwise runs 20 to
     * 0, otherwise 0 to 20. Each update rebuilds rotationMatrix with setRotateM, so the angle is
     * absolute, not accumulated. The new animator replaces rotateAnimator, and a previous one is
     * not stopped here.
     */
    protected final void rotate(float axisX, float axisY, boolean clockwise) {
        if (clockwise) {
            rotateAnimator = ValueAnimator.ofFloat(20f, 0f);
        }
        else {
            rotateAnimator = ValueAnimator.ofFloat(0f, 20f);
        }
        rotateAnimator.setDuration(500);
        rotateAnimator.addUpdateListener(animation -> {
            float valueAnimated = (float) animation.getAnimatedValue();
            Matrix.setRotateM(rotationMatrix, 0, valueAnimated, axisX, axisY, 0f);
        });
        rotateAnimator.start();
    }

    /**
     * Sets alpha from 1 down to 0 over 200 ms, starting at 1 whatever alpha was, then runs action
     * through RunnableEndListener.
     */
    protected final void fadeOut(Runnable action) {
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setDuration(200);
        fadeAnimator.addUpdateListener(animation -> {
            float valueAnimated = (float) animation.getAnimatedValue();
            alpha = valueAnimated;
        });
        fadeAnimator.addListener(new RunnableEndListener(action));
        fadeAnimator.start();
    }

    protected final void rotateToSector(int sector, float sectorAngle, boolean clockwise) {
        // Listeners are removed before cancel because cancel also reports onAnimationEnd, which
        // would otherwise run fadeOut's action and hide the view.
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }
        // Likewise a running fade-in or tilt stops, so no tilt about the old axis starts.
        if (rotateAnimator != null) {
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
        // Example: sector 2 with 45 degrees gives 90 degrees, cos 0 and sin 1, so axisX is about 0
        // and axisY is -1; the tilt then turns about (axisY, axisX, 0) = (-1, 0, 0).
        double radians = sector * sectorAngle * Math.PI / 180.0;
        float axisX = (float) (1.0 * Math.cos(radians));
        float axisY = (float) -(1.0 * Math.sin(radians));

        // The pose held during the fade-in matches where the tilt animation begins: 20 degrees for
        // clockwise, and for the other direction 0 degrees, an identity matrix whatever the axis,
        // so nothing jumps when the tilt starts.
        if (clockwise) {
            Matrix.setRotateM(rotationMatrix, 0, 20f, axisY, axisX, 0f);
        } else {

            Matrix.setRotateM(rotationMatrix, 0, 0f, 1f, 1f, 0f);
        }

        // fade in, then animate the tilt
        rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
        rotateAnimator.setDuration(500);
        rotateAnimator.addUpdateListener(animation -> {
            float valueAnimated = (float) animation.getAnimatedValue();
            alpha = valueAnimated;
        });

        // The axis goes in as (axisY, axisX); RotationEndListener keeps that order and hands it to
        // rotate, giving the same axis as the pose set above.
        rotateAnimator.addListener(new RotationEndListener(this, axisY, axisX, clockwise));

        rotateAnimator.start();

    }

    /**
     * end() jumps to the final value and calls end listeners, so if the fade-in is still running
     * its RotationEndListener starts the tilt. fadeAnimator is ended only while running, so its
     * action runs only when a fade-out is in progress.
     */
    protected final void cancelAnimations() {
        if (rotateAnimator != null) {
            rotateAnimator.end();
        }
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.end();
        }
    }
}
