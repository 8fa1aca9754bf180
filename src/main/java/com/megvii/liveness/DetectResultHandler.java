/*
 * Keeps the host listener and biz token as singleton state; recordResult hands only the code and
 * message to dispatchResult, which clears the listener before calling it, so any later result
 * reaches no one.
 */
package com.megvii.liveness;

import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;
import com.megvii.lv5.sdk.manager.MegLiveDetectListener;

/**
 * Delivers a public-mode detection's outcome to the host's listener, once.
 */
public class DetectResultHandler extends SdkConfig {
    public MegLiveDetectConfig detectConfig;
    public String bizToken;
    public MegLiveDetectListener listener;

    /**
     * Both fields refer to the one instance, created when this holder class is first used.
     */
    public static final class InstanceHolder {
        public static final DetectResultHandler instance = new DetectResultHandler();
        public static final DetectResultHandler INSTANCE = instance;
    }

    public void dispatchResult(int code, String message) {
        MegLiveDetectListener current = listener;
        // Clearing before the call keeps delivery single even if onDetectFinish itself leads to
        // another result.
        listener = null;
        if (current != null) {
            // The listener receives the bizToken field set on the singleton, not the token passed
            // to recordResult.
            current.onDetectFinish(code, message, bizToken);
        }
    }

    @Override
    public void recordResult(int code, String message, String bizToken, DetectResult result, byte[] originDelta,
                             byte[] videoDelta) {
        dispatchResult(code, message);
    }
}
