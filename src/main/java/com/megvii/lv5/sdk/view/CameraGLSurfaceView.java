/*
 * Shows the camera preview on an OpenGL ES 2.0 surface whose drawing is delegated to a
 * PreviewRenderer. initRenderer must run before frames are pushed, since it creates and registers
 * the renderer; updatePreviewFrame then uploads each frame into it. Pausing or detaching the view
 * queues the renderer's GL release on the render thread and drops its surface texture.
 */
package com.megvii.lv5.sdk.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.megvii.liveness.PreviewRenderer;
import com.megvii.liveness.ReleaseRendererTask;
import com.megvii.liveness.SurfaceCallback;

public class CameraGLSurfaceView extends GLSurfaceView
{
  public Context appContext;
  public PreviewRenderer.RendererCallback rendererCallback;
  public PreviewRenderer renderer;
  public SurfaceCallback surfaceCallback;
  /**
   * Empty default handed to each renderer created in initRenderer.
   */
  public FrameListener frameListener = new FrameListener() {};

  public CameraGLSurfaceView(Context context)
  {
    super(context);
    // Keeps the application context rather than the one passed in, so no activity passed here is
    // retained.
    appContext = context.getApplicationContext();
  }

  public CameraGLSurfaceView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    appContext = context.getApplicationContext();
  }

  public final void releaseRenderer()
  {
    if (renderer != null)
    {
      // GL deletion runs later on the render thread, while the ids are zeroed immediately on this
      // thread, before the queued task has necessarily run.
      queueEvent(new ReleaseRendererTask(renderer));
      renderer.textureId = 0;
      renderer.bufferId = 0;
      SurfaceTexture texture = renderer.surfaceTexture;
      if (texture != null)
      {
        texture.release();
        renderer.surfaceTexture = null;
      }
    }
  }

  public PreviewRenderer getCameraRender()
  {
    return renderer;
  }

  public void initRenderer(PreviewRenderer.RendererCallback callback, SurfaceCallback surface)
  {
    rendererCallback = callback;
    surfaceCallback = surface;
    renderer = new PreviewRenderer(null, null, callback, surface);
    renderer.frameListener = frameListener;
    // setEGLContextClientVersion must come before setRenderer, which starts the render thread.
    setPreserveEGLContextOnPause(true);
    setEGLContextClientVersion(2);
    setRenderer(this.renderer);
    setRenderMode(RENDERMODE_CONTINUOUSLY);
  }

  @Override
  public void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    releaseRenderer();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    releaseRenderer();
  }


  /**
   * Requires initRenderer first; a new buffer is allocated on each call, e.g. 640x480 gives 460800
   * bytes.
   */
  public void updatePreviewFrame(byte[] bytes,int width,int height){
    // NV21 frame buffer: width * height * 3 / 2 bytes
    renderer.frameBuffer = new byte[width * height * 3 / 2];
    renderer.uploadFrame(bytes,width,height, null);
    this.requestRender();
  }


  public interface FrameListener
  {

  }
}
