/*
 * Wraps one native liveness-detection handle kept by the native detector singleton. initialize
 * creates the handle and loads the model; detectFrame is then called for each camera frame and
 * fills a shared result object based on the step the handle has reached. The configuration, reset
 * and getter methods all act on that same handle. A handle value of 0 means none exists, and every
 * method then returns early with null, an empty value or no effect. All methods lock on the class
 * object, so calls from every instance are serialized against each other, not only calls on one
 * session.
 */
package com.megvii.liveness;

import android.text.TextUtils;

import com.megvii.lv5.lib.jni.MegLiveDetector;

public class LivenessSession {
    /**
     * Stays 0 until initialize obtains a handle, and every other method checks it before calling
     * native code.
     */
    public long nativeHandle = 0;
    /**
     * Created in initialize and reused by every detectFrame call, so each call overwrites fields
     * of the object the previous call returned.
     */
    public LiveDetectResult result;
    /**
     * Runs detection on one frame, then reads the step, the video-record flag and the action
     * failure type on every call, plus fields specific to that step. Fields not set for the
     * current step keep their value from an earlier frame. Steps without a branch, such as 7, 8,
     * 10 or 16, update only those three common fields. Returns null before initialize.
     */
    public LiveDetectResult detectFrame(byte[] image, int width, int height,
                                        int faceOrientation, boolean est,
                                        float distance, boolean frontCAM, boolean horizontal) {

        synchronized (LivenessSession.class) {
            if (nativeHandle == 0) {
                return null;
            }

            MegLiveDetector.getInstance().nativeLiveDetect(nativeHandle, image, width, height, faceOrientation,
                    est, distance, frontCAM, horizontal);


            // Read after nativeLiveDetect, so it is the step the native side reached with this
            // frame.
            int step = MegLiveDetector.getInstance().getCurrentStep(nativeHandle);
            result.step = step;

            result.videoRecord = MegLiveDetector.getInstance().doActionVideoRecord(nativeHandle);

            result.actionFailedType = MegLiveDetector.getInstance().getActionFailedType(nativeHandle);

            if (step == 0) { // DetectStepFarLookMirror

                result.qualityErrorType = MegLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 1) { // DetectStepDistanceMove

                // The distance step reads move progress, while the flashing step below writes live
                // progress into the same field.
                result.liveProgress = MegLiveDetector.getInstance().getMoveProgress(nativeHandle);
            } else if (step == 2) { // DetectStepFaceAlign
                result.qualityErrorType = MegLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 3) { // DetectStepLookMirror
                result.qualityErrorType = MegLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 5) { // DetectStepLookAudioPlayer
                result.qualityErrorType = MegLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 6) { // DetectStepAction
                result.actionIndex = MegLiveDetector.getInstance().getActionCurrentIndex(nativeHandle);
                result.actionType = MegLiveDetector.getInstance().getActionCurrentType(nativeHandle);
            } else if (step == 4) { // DetectStepOnlyAction
                result.actionIndex = MegLiveDetector.getInstance().getActionCurrentIndex(nativeHandle);
                result.actionType = MegLiveDetector.getInstance().getActionCurrentType(nativeHandle);
            } else if (step == 9) { // DetectStepActionWaiting
                result.qualityErrorType = MegLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 11) { // DetectStepLightEV
                result.qualityErrorType = MegLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 12) { // DetectStepFlashing
                result.liveProgress = MegLiveDetector.getInstance().getLiveProgress(nativeHandle);
            } else if (step == 13) { // DetectStepFlashWaiting
                result.qualityErrorType = MegLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 14) { // DetectStepFinish
                result.liveFailedType = MegLiveDetector.getInstance().getLiveFailedType(nativeHandle);
            } else if (step == 15) { // DetectStepTooBright
                result.qualityErrorType = MegLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 17) { // DetectStepWhiteBalance
                result.liveFailedType = MegLiveDetector.getInstance().getLiveFailedType(nativeHandle);
            }

            return result;
        }
    }

    public void setWhiteBalanceEnabled(boolean enabled) {

        synchronized (LivenessSession.class) {
            if (nativeHandle == 0) {
                return;
            }
            MegLiveDetector.getInstance().enableWhiteBalance(nativeHandle, enabled);
        }
    }

    /**
     * Forwards every threshold unchanged except customEulerR, which is negated, so 0.3 arrives as
     * -0.3. Does nothing when no handle exists.
     */
    public void setLiveConfig(float fastFrameUseTime, float bestRate, float secondRate, float farLookScore,
                                         float looKScore, float eulerScale, float distanceFarMove, float movePitchScore,
                                         float movePitchScore2, float actionTimeoutScore, float timeoutScore,
                                         float actionPitchRevertScore,
                                         float actionRawRevertScore, float actionPitchRollRevertScore,
                                         float distanceNearScore,
                                         float distanceFarScore, float blurRevertScore, float illumRevertScore,
                                         float similarityCompareThreshold, int illumReferenceMin,
                                         int illumReferenceMax, boolean enableFlashLight, float flashingYawScore,
                                         boolean isNoPersonLogs,
                                         float customEulerL, float customEulerR, float customEulerP, float customEulerY) {
        synchronized (LivenessSession.class) {
            if (nativeHandle == 0) {
                return;
            }

            MegLiveDetector.getInstance().nativeSetLiveConfig(nativeHandle,
                    fastFrameUseTime, bestRate, secondRate, farLookScore, looKScore,
                    eulerScale, distanceFarMove, movePitchScore, movePitchScore2, actionTimeoutScore,
                    timeoutScore, actionPitchRevertScore, actionRawRevertScore,
                    actionPitchRollRevertScore, distanceNearScore, distanceFarScore, blurRevertScore,
                    illumRevertScore, similarityCompareThreshold, illumReferenceMin, illumReferenceMax, enableFlashLight,
                    flashingYawScore, isNoPersonLogs,
                    customEulerL, -customEulerR, customEulerP, customEulerY);
        }
    }


    /**
     * Calls setLiveConfig with the last five arguments fixed: no-person logging off, customEulerL
     * and customEulerR 0, customEulerP 0.57 and customEulerY 0.3.
     */
    public void setDefaultLiveConfig(float fastFrameUseTime, float bestRate, float secondRate,
                                                float farLookScore,
                                                float looKScore, float eulerScale, float distanceFarMove,
                                                float movePitchScore,
                                                float movePitchScore2, float actionTimeoutScore,
                                                float timeoutScore,
                                                float actionPitchRevertScore, float actionRawRevertScore,
                                                float actionPitchRollRevertScore, float distanceNearScore,
                                                float distanceFarScore, float blurRevertScore,
                                                float illumRevertScore, float similarityCompareThreshold,
                                                int illumReferenceMin,
                                                int illumReferenceMax, boolean enableFlashLight,
                                                float flashingYawScore) {

        this.setLiveConfig(fastFrameUseTime, bestRate, secondRate, farLookScore, looKScore, eulerScale,
                distanceFarMove, movePitchScore, movePitchScore2,
                actionTimeoutScore, timeoutScore, actionPitchRevertScore,
                actionRawRevertScore, actionPitchRollRevertScore,
                distanceNearScore, distanceFarScore, blurRevertScore, illumRevertScore,
                similarityCompareThreshold,
                illumReferenceMin, illumReferenceMax, enableFlashLight, flashingYawScore,
                false, 0, 0, 0.57f, 0.3f);
    }

    /**
     * Returns the native mirror-quality text cut to start at its first "{", or "" when no handle
     * exists.
     */
    public String getPassMirrorQualityJson() {

        synchronized (LivenessSession.class) {
            if (nativeHandle == 0) {
                return "";
            }
            String json = MegLiveDetector.getInstance().getPassMirrorQualityInfoJson(nativeHandle);

            // extractJson takes the class lock again; Java monitors are reentrant, so the nested
            // lock does not block.
            return extractJson(json);
        }
    }

    public void setCheckStopped(boolean isStop) {

        synchronized (LivenessSession.class) {
            if (nativeHandle == 0) {
                return;
            }
            MegLiveDetector.getInstance().setAttrCheckStop(nativeHandle, isStop);
        }

    }

    public String getPassLivenessQualityJson() {

        synchronized (LivenessSession.class) {
            if (nativeHandle == 0) {
                return "";
            }
            String json = MegLiveDetector.getInstance()
                    .getPassLivenessQualityInfoJson(nativeHandle);
            return extractJson(json);
        }
    }

    /**
     * Returns the native best-image bytes, or null when no handle exists.
     */
    public byte[] getBestImage() {

        synchronized (LivenessSession.class) {
            if (nativeHandle == 0) {
                return null;
            }
            return MegLiveDetector.getInstance().getImageBest(nativeHandle);
        }
    }

    /**
     * Hands a new action sequence to the existing handle; ignored before initialize.
     */
    public void resetAction(int[] actionSeq) {

        synchronized (LivenessSession.class) {
            if (nativeHandle == 0) {
                return;
            }

            MegLiveDetector.getInstance().nativeResetAction(nativeHandle, actionSeq);
        }
    }

    /**
     * Returns true only when both handle creation and model loading succeed. It returns false at
     * once if a handle already exists. A failed model load leaves the handle set, so a later call
     * also returns false at that first check. The license and key bytes, enableAllGuides and
     * counterRotation go only to the model load; the other arguments go to handle creation.
     */
    public boolean initialize(LivenessType type,
                                         double fastFrameLevel, double secondFrameLevel,
                                         int branch,
                                         int actionScoreThreshold, int motion_prepare_time, int[] faceOrientation,
                                         boolean enableAction, byte[] licenseData,
                                         byte[] keyStr1, byte[] keyStr2, String apiKey,
                                         String callEventVersion, int camera_orientation,
                                         long brightThreshold, long darkThreshold, long startBrightThreshold, long startDarkThreshold,
                                         float stoppingScoreThreshold, String version, float centerXRatio,
                                         float centerYRatio,
                                         String subKey, int faceSizeRatio, boolean alignEnabled,
                                         boolean enableAllGuides, boolean counterRotation,
                                         boolean isFaceAligned, int imageQuality, float contentZoom,
                                         int secondImgInCallBack, int isDefaultGuideFrameCircle, boolean isAddWaterMark) {
        synchronized (LivenessSession.class) {
            if (nativeHandle != 0) {
                return false;
            }
            // In debug mode a fixed literal replaces the supplied apiKey.
            String useKey = DebugFlags.isDebugMode ? "apiKey" : apiKey;
            // A new result object is made before the handle exists, even if handle creation then
            // fails.
            result = new LiveDetectResult();
            // type is passed by ordinal, so reordering LivenessType's constants changes the number
            // the native side receives.
            nativeHandle = MegLiveDetector.getInstance().nativeCreateHandle(type.ordinal(),
                    fastFrameLevel, secondFrameLevel, branch, false, actionScoreThreshold,
                    motion_prepare_time, faceOrientation, enableAction, useKey,
                    callEventVersion, camera_orientation, brightThreshold, darkThreshold,
                    startBrightThreshold, startDarkThreshold, stoppingScoreThreshold,
                    version,
                    centerXRatio, centerYRatio,
                    subKey,
                    faceSizeRatio,
                    alignEnabled,
                    isFaceAligned,
                    imageQuality,
                    contentZoom,
                    secondImgInCallBack,
                    isDefaultGuideFrameCircle,
                    isAddWaterMark);

            if (nativeHandle == 0) {
                return false;
            }
            // native初始化返回结果
            return MegLiveDetector.getInstance().nativeLoadModel(nativeHandle, licenseData, keyStr1, keyStr2,
                    enableAllGuides, counterRotation);
        }
    }

    /**
     * Asks the native side for a packed byte array built from the session and these inputs.
     * Without a handle it returns an empty array.
     */
    public byte[] getDelta2(String file_md5, boolean uploadEnabled, boolean WMEnabled, String WMTex, String sysVersion,
                            byte[] gravityData, byte[] gyroscopeData,
                            byte[] pictureData, byte[] waterMark,
                            byte[] logo, int type, int enterDuration ) {
        synchronized (LivenessSession.class) {
            if (nativeHandle == 0) {
                return "".getBytes();
            }
            // Gravity data is kept only when uploadEnabled and WMEnabled are both true; otherwise
            // it becomes an empty array. A null gyroscope array also becomes empty, so these two
            // never reach native code as null, while pictureData, waterMark and logo pass through
            // as given.
            gravityData = uploadEnabled && WMEnabled ? gravityData : null;
            gravityData = (gravityData != null) ? gravityData : "".getBytes();
            gyroscopeData = (gyroscopeData != null) ? gyroscopeData : "".getBytes();
            return MegLiveDetector.getInstance().getDelta(nativeHandle,
                    file_md5, uploadEnabled, WMEnabled, WMTex,
                    sysVersion, gravityData, gyroscopeData, pictureData, waterMark, logo,
                    type,  enterDuration);
        }
    }

    /**
     * Drops everything before the first "{", so "ok{\"a\":1}" becomes "{\"a\":1}". Null or empty
     * input, input without "{", and any input of three characters or fewer, such as "{}", all
     * return "".
     */
    public final String extractJson(String src) {
        synchronized (LivenessSession.class) {
            if (TextUtils.isEmpty(src)) {
                return "";
            }
            int index = src.indexOf("{");
            int len = src.length();
            if (index < 0 || len <= 3) {
                return "";
            }
            return src.substring(index, len);
        }
    }
}
