package com.megvii.liveness;

/**
 * Carries the caller's answer to a private-mode request back into the licence flow.
 */
public abstract class ResponseHandler {
    public void onSuccess(String result) {
    }

    public void onFailure(int statusCode, byte[] response) {
    }
}
