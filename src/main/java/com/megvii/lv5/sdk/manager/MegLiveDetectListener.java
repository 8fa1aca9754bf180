/*
 * Four callbacks: the final result with code, message and data; a liveness file path; local file
 * info; and a pre-detect result.
 */
package com.megvii.lv5.sdk.manager;

import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo;

/**
 * The host app's listener for a detection.
 */
public interface MegLiveDetectListener {
    void onDetectFinish(int errorCode, String errorMessage, String data);

    void onLivenessFileCallback(String livenessFilePath);

    void onLivenessLocalFileCallBack(MegliveLocalFileInfo info);

    void onPreDetectFinish(int errorCode, String errorMessage);
}
