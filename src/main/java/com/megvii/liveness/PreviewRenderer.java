/*
 * Implements GLSurfaceView.Renderer for the preview. onSurfaceCreated makes one GL texture and
 * wraps it in a SurfaceTexture, onSurfaceChanged fits the viewport, and onDrawFrame clears the
 * colour buffer. uploadFrame copies frames into frameBuffer and records their size, and
 * ReleaseRendererTask later deletes the ids.
 */
package com.megvii.liveness;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.megvii.lv5.sdk.view.CameraGLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera preview; the latest NV21 frame is kept for the detector.
 */
public class PreviewRenderer implements GLSurfaceView.Renderer {
    /**
     * Zero until onSurfaceCreated runs; ReleaseRendererTask treats zero as nothing to delete.
     */
    public int textureId;
    public int bufferId;
    public SurfaceTexture surfaceTexture;
    /**
     * Left null here, and uploadFrame copies only once it has been set.
     */
    public byte[] frameBuffer;
    public CameraGLSurfaceView.FrameListener frameListener;
    public final RendererCallback rendererCallback;
    public final SurfaceCallback surfaceCallback;
    public int frameWidth, frameHeight;

    public interface RendererCallback {
    }

    public PreviewRenderer(Object vertexShader, Object fragmentShader, RendererCallback rendererCallback,
                           SurfaceCallback surfaceCallback) {
        this.rendererCallback = rendererCallback;
        this.surfaceCallback = surfaceCallback;
    }

    /**
     * Copies the smaller of the two lengths, e.g. a 100-byte frame into a 60-byte buffer fills 60
     * bytes. Width and height are recorded even when nothing is copied.
     */
    public void uploadFrame(byte[] nv21, int width, int height, Object extra) {
        if (frameBuffer != null && nv21 != null) {
            System.arraycopy(nv21, 0, frameBuffer, 0, Math.min(nv21.length, frameBuffer.length));
        }
        frameWidth = width;
        frameHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        surfaceTexture = new SurfaceTexture(textureId);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
