package com.megvii.liveness;

public interface DetectResult2 {
    void onResult(int code, String message, DetectResult result, byte[] originDelta, byte[] videoDelta);
}
