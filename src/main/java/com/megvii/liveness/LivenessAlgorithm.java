/*
 * Owns one LivenessSession and forwards settings to it. init passes the thresholds to
 * session.initialize and returns its boolean. enableLightCheck records the light-check flag and
 * switches the session's white balance at the same time.
 */
package com.megvii.liveness;

/**
 * Sets up the native detector of a session with the server's thresholds.
 */
public class LivenessAlgorithm {
    /**
     * Created with the object and final, so init and enableLightCheck always act on the same
     * session.
     */
    public final LivenessSession session = new LivenessSession();
    public boolean flashEnabled;
    public boolean lightCheck;

    public boolean init(LivenessType type, double playTime, double actionDuration, int actionCount, int minFaceSize,
                        int repeatCount, int[] sequence, boolean qualityCheck, byte[] rectModel, byte[] lmkModel,
                        byte[] actionModel, String apiKey, String deviceId, int qualityLevel, long startTime,
                        long detectTimeLimit, float blurThr, float brightnessMin, float brightnessMax,
                        float occlusionThr, float yawThr, float pitchThr, String version, float eyeOpenThr,
                        boolean attackCheck, float mouthOpenThr, float integrityThr, float centerOffset,
                        float faceSizeRatio, float maxFaceRatio, float motionThr, int stableFrames, boolean isPrivate) {
        // Float thresholds cast to long or int lose their fraction toward zero, e.g. a
        // brightnessMax of 255.9f arrives as 255. The literal arguments are the same for every
        // caller.
        return session.initialize(type, playTime, actionDuration, actionCount, minFaceSize, repeatCount, sequence,
                qualityCheck, rectModel, lmkModel, actionModel, apiKey, deviceId, qualityLevel,
                (long) brightnessMax, (long) brightnessMin, startTime, detectTimeLimit, blurThr, version,
                centerOffset, maxFaceRatio, "", (int) faceSizeRatio, attackCheck, true, false, isPrivate, stableFrames,
                yawThr, (int) pitchThr, (int) occlusionThr, false);
    }

    /**
     * Only stores the flag; the session is not told.
     */
    public void setFlashEnabled(boolean enabled) {
        this.flashEnabled = enabled;
    }

    public void enableLightCheck(boolean enabled) {
        this.lightCheck = enabled;
        session.setWhiteBalanceEnabled(enabled);
    }
}
