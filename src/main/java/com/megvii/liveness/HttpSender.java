/*
 * Sends request text and reports the outcome to the given ResponseHandler.
 */
package com.megvii.liveness;

public interface HttpSender {
    void send(String requestData, ResponseHandler handler);
}
