/*
 * Empty interface, used as the type of PreviewRenderer's surface callback.
 */
package com.megvii.liveness;

public interface SurfaceCallback {
}
