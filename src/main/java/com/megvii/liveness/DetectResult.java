/*
 * Carries the screen file path that belongs to a detection result.
 */
package com.megvii.liveness;

public class DetectResult {
    public String screenFilePath;

    public void setScreenFilePath(String screenFilePath) {
        this.screenFilePath = screenFilePath;
    }
}
