package com.megvii.liveness;

/**
 * Detection steps in the order of the native step numbers (0 to 17).
 */
public enum DetectStep {
    DetectStepNone, DetectStepPrepare, DetectStepQuality, DetectStepAction, DetectStepActionDone,
    DetectStepRecord, DetectStepStorage, DetectStepDistanceFar, DetectStepDistanceNear, DetectStepDistanceDone,
    DetectStepExposure, DetectStepFlashPrepare, DetectStepFlashing, DetectStepFlashDone, DetectStepFinish,
    DetectStepFailed, DetectStepTimeout, DetectStepWhiteBalance, DetectStepFarLookMirror
}
