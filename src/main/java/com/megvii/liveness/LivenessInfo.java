/*
 * Wraps one LivenessMode, which stays null until a caller assigns it.
 */
package com.megvii.liveness;

public class LivenessInfo {
    public LivenessMode livenessMode;
}
