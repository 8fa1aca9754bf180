package com.bralevex.library

import com.torsavio.module.basecommon.response.driver.FaceNeedVerifyRes

/**
 * The home screen's face-check question: the same server check as [FaceVerifyViewModel.observeFaceVerify].
 */
class MainViewModel : FaceVerifyViewModel() {

    fun checkFaceVerifyState(callback: (FaceNeedVerifyRes) -> Unit) = observeFaceVerify(callback)
}
