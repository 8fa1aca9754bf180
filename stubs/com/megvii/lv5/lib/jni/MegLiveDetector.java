// Stand-in for the face-liveness SDK's native engine (libmegface_v5 / libfaceidlivenessv5): no face is ever found.
package com.megvii.lv5.lib.jni;

public class MegLiveDetector {
    private static final MegLiveDetector INSTANCE = new MegLiveDetector();
    private long nextHandle = 1;

    public static MegLiveDetector getInstance() {
        return INSTANCE;
    }

    public synchronized long nativeCreateHandle(int type, double fastFrameLevel, double secondFrameLevel, int branch,
            boolean flag, int actionScoreThreshold, int motionPrepareTime, int[] faceOrientation, boolean enableAction,
            String apiKey, String callEventVersion, int cameraOrientation, long brightThreshold, long darkThreshold,
            long startBrightThreshold, long startDarkThreshold, float stoppingScoreThreshold, String version,
            float centerXRatio, float centerYRatio, String subKey, int faceSizeRatio, boolean alignEnabled,
            boolean isFaceAligned, int imageQuality, float contentZoom, int secondImgInCallBack,
            int isDefaultGuideFrameCircle, boolean isAddWaterMark) {
        return nextHandle++;
    }

    public boolean nativeLoadModel(long handle, byte[] licenseData, byte[] key1, byte[] key2, boolean enableAllGuides,
                                   boolean counterRotation) {
        return licenseData != null && licenseData.length > 0;
    }

    /**
     * The frame and all its settings are ignored, so every step, progress and failure getter below
     * keeps its fixed value; the native engine instead analyses each frame to move these on.
     */
    public void nativeLiveDetect(long handle, byte[] image, int width, int height, int faceOrientation, boolean est,
                                 float distance, boolean frontCam, boolean horizontal) {
    }

    public int getCurrentStep(long handle) {
        return 0;
    }

    public boolean doActionVideoRecord(long handle) {
        return false;
    }

    public int getActionFailedType(long handle) {
        return 0;
    }

    public int getQualityErrorType(long handle) {
        return 0;
    }

    public float getMoveProgress(long handle) {
        return 0f;
    }

    public int getActionCurrentIndex(long handle) {
        return 0;
    }

    public int getActionCurrentType(long handle) {
        return 0;
    }

    public float getLiveProgress(long handle) {
        return 0f;
    }

    public int getLiveFailedType(long handle) {
        return 0;
    }

    public void enableWhiteBalance(long handle, boolean enabled) {
    }

    public void nativeSetLiveConfig(long handle, float fastFrameUseTime, float bestRate, float secondRate,
            float farLookScore, float lookScore, float eulerScale, float distanceFarMove, float movePitchScore,
            float movePitchScore2, float actionTimeoutScore, float timeoutScore, float actionPitchRevertScore,
            float actionRawRevertScore, float actionPitchRollRevertScore, float distanceNearScore,
            float distanceFarScore, float blurRevertScore, float illumRevertScore, float similarityCompareThreshold,
            int illumReferenceMin, int illumReferenceMax, boolean enableFlashLight, float flashingYawScore,
            boolean isNoPersonLogs, float customEulerL, float customEulerR, float customEulerP, float customEulerY) {
    }

    public String getPassMirrorQualityInfoJson(long handle) {
        return "";
    }

    public String getPassLivenessQualityInfoJson(long handle) {
        return "";
    }

    public void setAttrCheckStop(long handle, boolean stop) {
    }

    public byte[] getImageBest(long handle) {
        return new byte[0];
    }

    public void nativeResetAction(long handle, int[] actionSeq) {
    }

    /**
     * The delta here is always empty, whereas the native engine builds it from the session's data.
     */
    public byte[] getDelta(long handle, String fileMd5, boolean upload, boolean wmEnabled, String wmText,
                           String sysVersion, byte[] gravity, byte[] gyro, byte[] picture, byte[] waterMark,
                           byte[] logo, int type, int enterDuration) {
        return new byte[0];
    }
}
