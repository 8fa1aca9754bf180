/*
 * Detection settings defaulting to type 1 and Meglive mode; while extra is null, getConfigItem
 * returns a new default item each call without storing it.
 */
package com.megvii.liveness;

public class DetectConfig extends BaseDetectConfig {
    public int type = 1;
    public LivenessMode livenessMode = LivenessMode.Meglive;
    public String name;
    public LivenessConfigItem extra = null;

    public LivenessConfigItem getConfigItem() {
        return extra != null ? extra : new LivenessConfigItem();
    }
}
