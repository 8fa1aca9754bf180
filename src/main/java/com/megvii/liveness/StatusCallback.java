/*
 * Receives status reports as a key, an integer value and a message.
 */
package com.megvii.liveness;

public interface StatusCallback {
    public void onStatus(final String key, final int value, final String message);
}
