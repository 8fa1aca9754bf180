/*
 * A helper holds the preview size, facing and a weak context, and its one CameraDevice opens a
 * camera, starts the preview and passes each preview frame's bytes on to a callback.
 */
package com.megvii.liveness;

import android.content.Context;
import android.hardware.Camera;

import java.lang.ref.WeakReference;

/**
 * Opens the camera for a detection session and hands each preview frame to its callback.
 */
public class CameraHelper {
    public Callback callback;
    public int previewWidth = DeviceConfig.SMALL_PREVIEW_WIDTH;
    public int previewHeight = DeviceConfig.SMALL_PREVIEW_HEIGHT;
    public int cameraFacing;
    /**
     * Weak, so the helper does not keep the context alive.
     */
    public WeakReference<Context> contextRef;
    public final CameraDevice camera = new CameraDevice();

    public CameraHelper() {
    }

    public CameraHelper(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public interface Callback {
        void onPreviewFrame(byte[] data);
    }

    public class CameraDevice {
        public Camera device;

        public void open(boolean front, Context context, final Callback frameCallback) {
            // Each open replaces device with a newly opened camera.
            device = Camera.open(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
            device.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // With no callback, frames are dropped.
                    if (frameCallback != null) {
                        frameCallback.onPreviewFrame(data);
                    }
                }
            });
            device.startPreview();
        }
    }
}
