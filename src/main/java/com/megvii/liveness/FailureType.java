/*
 * Failure kinds named for none, cancel, video record and saving the screen video.
 */
package com.megvii.liveness;

public enum FailureType {
    FaceIDLivenessFailedTypeNone,
    FaceIDLivenessFailedTypeCancel,
    FaceIDLivenessFailedTypeVideoRecord,
    FaceIDLivenessFailedTypeSaveScreenVideo
}
