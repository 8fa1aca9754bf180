package com.megvii.liveness;

public interface ResultCallback {

    void onError(String message);

    /**
     * Progress callback: a percent value with a raw byte payload.
     */
    void onData(int percent, byte[] message);
}
