package com.megvii.liveness;

public interface ResultCallback {

    /**
     * The body of an answered request.
     */
    void onError(String response);

    /**
     * A failed request: the HTTP status with its body, or -1001 for a time-out and -1 for any other failure.
     */
    void onData(int statusCode, byte[] response);
}
