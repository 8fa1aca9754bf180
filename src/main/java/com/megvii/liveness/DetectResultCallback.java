/*
 * Receives a detection's status code, message, result and two delta byte arrays.
 */
package com.megvii.liveness;

public interface DetectResultCallback {
    void onResult(int code, String message, DetectResult result, byte[] originDelta, byte[] videoDelta);
}
