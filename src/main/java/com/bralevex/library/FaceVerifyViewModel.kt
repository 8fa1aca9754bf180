package com.bralevex.library

import androidx.lifecycle.ViewModel
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.log.LogUtil
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.request.FaceVerifyRequest
import com.torsavio.module.basecommon.response.driver.FaceNeedVerifyRes
import com.torsavio.module.basecommon.response.driver.FaceTokenResponse
import com.torsavio.module.basecommon.response.driver.FaceVerifyResponse
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext

/**
 * The server side of the face check: whether one is due, its liveness token, and its verification.
 */
open class FaceVerifyViewModel : ViewModel() {
    protected val api: LxApi by lazy {
        StandAloneContext.koinContext.instanceRegistry.resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
    }

    /** Asks whether a face check is due before going online; an error is shown and ends the flow. */
    fun observeFaceVerify(callback: (FaceNeedVerifyRes) -> Unit) {
        LxHttpUtil.exec(api.queryFaceVerifyState(), null, false,
            success = { it?.let(callback) },
            failure = { LogUtil.e(it) },
            exception = { ToastUtil.show(it.msg) })
    }

    fun requestFaceToken(onResult: (FaceTokenResponse) -> Unit) {
        LxHttpUtil.exec(api.getFaceToken(), null, false,
            success = { it?.let(onResult) },
            failure = { LogUtil.e(it) },
            exception = { ToastUtil.show(it.msg) })
    }

    /** Verifies the liveness result of [bizToken] on the server; any failure calls [onError]. */
    fun faceVerify(bizToken: String, onSuccess: (FaceVerifyResponse) -> Unit, onError: () -> Unit) {
        LxHttpUtil.exec(api.faceVerify(FaceVerifyRequest(bizToken)), null, false,
            success = { if (it != null) onSuccess(it) else onError() },
            failure = { onError() },
            exception = { onError() })
    }
}
