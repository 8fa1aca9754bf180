/*
 * Runnable that deletes a PreviewRenderer's GL texture and buffer by id.
 */
package com.megvii.liveness;

import android.opengl.GLES20;

public class ReleaseRendererTask implements Runnable {
    public final PreviewRenderer renderer;

    public ReleaseRendererTask(PreviewRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Must run with that renderer's GL context current. Ids of zero are skipped, because GL never
     * generates zero as a name.
     */
    @Override
    public void run() {
        if (renderer.textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{renderer.textureId}, 0);
        }
        if (renderer.bufferId != 0) {
            GLES20.glDeleteBuffers(1, new int[]{renderer.bufferId}, 0);
        }
    }
}
