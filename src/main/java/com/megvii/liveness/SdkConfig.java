/*
 * Base class for result sinks. reportResult turns a ResultCode into its number and message and
 * passes them, with the biz token, result and delta bytes, to the subclass's recordResult.
 */
package com.megvii.liveness;

import android.content.Context;

/**
 * Where a detection's outcome goes: the public manager's listener or the private recorder.
 */
public abstract class SdkConfig {
    public Context context;
    /**
     * Final reference, but its configKey and sourceTag fields stay writable.
     */
    public final Settings settings = new Settings();
    public SessionInfo sessionInfo = new SessionInfo();

    public static class Settings {
        public String configKey;
        public String sourceTag;
    }

    public abstract void recordResult(int code, String message, String bizToken, DetectResult result,
                                      byte[] originDelta, byte[] videoDelta);

    /**
     * Subclasses override only recordResult; this step is shared.
     */
    public void reportResult(ResultCode code, String bizToken, DetectResult result, byte[] originDelta,
                             byte[] videoDelta) {
        recordResult(code.getOutsideCode(), code.getMessage(), bizToken, result, originDelta, videoDelta);
    }
}
