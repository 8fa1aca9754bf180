package com.bralevex.library

import androidx.lifecycle.ViewModel
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.request.FaceVerifyRequest
import com.torsavio.module.basecommon.response.driver.FaceNeedVerifyRes
import com.torsavio.module.basecommon.response.driver.FaceTokenResponse
import com.torsavio.module.basecommon.response.driver.FaceVerifyResponse
import org.koin.standalone.StandAloneContext

/**
 * 人脸核验：活体检测的 bizToken、检测结果的服务端核验、出车前是否需要核验
 */
class FaceVerifyViewModel : ViewModel() {

    private val api: LxApi by lazy {
        StandAloneContext.koinContext.instanceRegistry.resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameters()))
    }

    fun requestFaceToken(onResult: (FaceTokenResponse) -> Unit) {
        LxHttpUtil.exec(api.getFaceToken(), null, { onResult(it ?: FaceTokenResponse()) },
            { ToastUtil.show(it.msg) }, { ToastUtil.show(it.msg) })
    }

    fun faceVerify(bizToken: String, onSuccess: (FaceVerifyResponse) -> Unit, onError: () -> Unit) {
        LxHttpUtil.exec(api.faceVerify(FaceVerifyRequest(bizToken)), null, { onSuccess(it ?: FaceVerifyResponse()) },
            { onError() }, { onError() })
    }

    fun observeFaceVerify(callback: (FaceNeedVerifyRes) -> Unit) {
        LxHttpUtil.exec(api.queryFaceVerifyState(), null, { callback(it ?: FaceNeedVerifyRes()) },
            { ToastUtil.show(it.msg) }, { ToastUtil.show(it.msg) })
    }
}
