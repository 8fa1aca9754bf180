/*
 * Mutable session values: two key strings, a host and three ints.
 */
package com.megvii.liveness;

public class SessionState {
    public String encryptVideoKey;
    public String apiKey;
    public String host;
    public int audioPlayTime;
    public int imageStepSize;
    public int mode;
}
