/*
 * Runs a camera-gated face liveness check and then a server-side verification, and reports the
 * outcome to other screens through EventBus. Once camera permission is granted, initView fetches a
 * biz token from FaceVerifyViewModel, hands it to FaceIDManager.startDetect, and on detection code
 * 1000 sends the same token to faceVerify. Either verification callback reveals the result layout
 * and starts a 3-to-0 countdown. When the countdown completes, or the button is tapped,
 * postResultAndFinish posts FaceVerifyResultEvent(passed) and closes the screen. The fields passed
 * and disposable are shared between the verification callbacks, the countdown and the button
 * handler.
 */
package com.dorrenor.module.personmodule

import android.Manifest
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.event.FaceVerifyResultEvent
import com.torsavio.module.basecommon.extens.getViewModel
import com.torsavio.module.basecommon.log.LogMessage
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo
import com.megvii.lv5.sdk.manager.MegLiveDetectListener
import io.reactivex.schedulers.Schedulers
import com.bralevex.library.FaceVerifyViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.bralevex.library.ViewClickBinder
import com.bralevex.library.face.FaceIDManager
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.permission.PC
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.permission.SinglePermissionExplainDialog
import com.bralevex.library.util.concurrent.GlobalExecutor
import com.bralevex.library.util.storage.SPUtil
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.venus.logserver.LogServer
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class FaceVerifyActNormal  : BaseKoinActivity(){

     /**
      * Becomes true only when the verification success callback reports passed. It stays false on
      * the error path, so that path posts a false result.
      */
     private var passed = false

    /**
     * The view model is resolved on first use, inside the permission callback, not when the
     * activity is built.
     */
    private val viewModelLazy = lazy { getViewModel(FaceVerifyViewModel::class.java) }

    private fun getFaceViewModel(): FaceVerifyViewModel {
        return viewModelLazy.value
    }

    /**
     * Holds the countdown subscription. It is disposed by the button tap and in onDestroy.
     */
    private var disposable: Disposable? = null

    override fun statusBarColor() = ContextCompat.getColor(this,R.color.white)

    override fun getLayoutId(): Int = R.layout.activity_face_verify_normal

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        PermissionManager.getInstance().requestPermission(this, arrayOf(Manifest.permission.CAMERA), true){
            onGranted {
                // This loading dialog covers the token request. It is dismissed in
                // onPreDetectFinish.
                showLoadingDialog()
                getFaceViewModel().requestFaceToken {
                    // A null bizToken is passed on as an empty string. Inside the faceVerify
                    // callbacks below, it refers to the verify result, not this token response.
                    FaceIDManager.startDetect(this@FaceVerifyActNormal,it.bizToken?:"",object :
                        MegLiveDetectListener {
                        override fun onDetectFinish(code: Int, result: String?,
                                                                biz_token: String?) {
                            // Only code 1000 leads to server verification, reusing the token from
                            // the token request, not the SDK's biz_token argument.
                            if(code== 1000){
                                showLoadingDialog()
                                getFaceViewModel().faceVerify(it.bizToken?:"",
                                    {
                                        dismissLoading()
                                        findViewById<ConstraintLayout>(R.id.res_layout).visibility = View.VISIBLE
                                        // Recorded before the countdown starts, so both the
                                        // countdown text and the posted event use this value.
                                        passed = it.passed
                                        findViewById<ImageView>(R.id.res_img).setImageResource(if(it.passed)R.drawable.ic_face_success else R.drawable.ic_face_faild)
                                        findViewById<TextView>(R.id.res_tv).setText(if(it.passed)"身份核验通过" else "身份核验失败")
                                        startCountdown(false)
                                    },{
                                        // On the error callback passed is left untouched, so the
                                        // screen shows failure and reports whatever passed already
                                        // holds.
                                        dismissLoading()
                                        findViewById<ConstraintLayout>(R.id.res_layout).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.res_img).setImageResource(R.drawable.ic_face_faild)
                                        findViewById<TextView>(R.id.res_tv).setText("身份核验失败")
                                        startCountdown(false)
                                    }
                                )
                            }else{
                                // Every non-1000 code is reported to the log server. The activity
                                // then finishes directly, without the result layout or a result
                                // event.
                                LogServer.instance.report(LogMessage("faceidv5","人脸校验失败code：$code"),true)
                                // Code 1018 gets an extra timeout toast before finishing.
                                if(code==1018){
                                    ViewClickBinder.showToast(this@FaceVerifyActNormal,"核验超时，请重新核验")
                                }
                                // When the stored "env" int is 2 (it defaults to 9), the SDK's raw
                                // result string is also shown as a toast.
                                if(SPUtil.getInt("env", 9) ==2){
                                    ViewClickBinder.showToast(this@FaceVerifyActNormal, result?:"")
                                }
                                finish()
                            }
                        }

                        override fun onLivenessFileCallback(livenessFilePath: String?) {
                            Log.e("faceidv5", "onLivenessFileCallback : livenessFilePath=$livenessFilePath")
                        }

                        override fun onLivenessLocalFileCallBack(fileInfo: MegliveLocalFileInfo?) {

                        }

                        // Ends the loading dialog from the token request once the SDK finishes its
                        // pre-detection stage.
                        override fun onPreDetectFinish(code: Int, message: String?) {
                            dismissLoading()
                            Log.e("faceidv5", "onPreDetectFinish : errorCode=$code,errorMessage=$message")
                        }

                    })
                }
            }
            // The explanation dialog is posted to the main handler. Confirming it calls
            // p.doNext(it) to continue the permission request.
            onExplain { p,it->
                GlobalTool.mainHandler.post {
                    SinglePermissionExplainDialog.show(this@FaceVerifyActNormal, PC("","拍摄权限用于人脸认证的图像采集")) {
                        p.doNext(it)
                    }
                }
            }
        }
    }

    override fun registerListener() {
        findViewById<Button>(R.id.btn_ret_main).setOnClickListener {
            // Disposing first stops the countdown's onComplete from posting a second event after
            // this one.
            disposable?.dispose()
            postResultAndFinish()
        }
    }

    override fun getNavigationIcon(): Int? = R.drawable.ic_black_back

    override fun getNavigationListener(): (() -> Unit) = {
        closeActivity()
    }

    override fun navigationBarColor()= ContextCompat.getColor(this,R.color.white)

    override fun isGradientStatusBar(): Boolean = false
    override fun isBarDarkMode() = false

    override fun getBarTitle(): String ="人脸验证"

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    // Counts down from 3 to 0 once per second, then posts the result and closes
    private fun startCountdown(isSuccess: Boolean) {
        // interval(0, 1s).take(4) emits 0,1,2,3, and the map turns these into 3,2,1,0. For
        // example, the emission at 2 s is 2, which shows 1.
        val observable = Observable.interval(0, 1, TimeUnit.SECONDS).take(4)
            .map { 3 - it }.subscribeOn(Schedulers.from(
                GlobalExecutor.getIOExecutor("FaceVerifyAct"))).observeOn(
                AndroidSchedulers.mainThread())

        // The subscription is also tied to ON_DESTROY, so it ends with the activity even without
        // the explicit dispose.
        disposable = observable.bindLifecycle(this, Lifecycle.Event.ON_DESTROY).subscribeWith( object : DisposableObserver<Any>() {

                override fun onNext(t: Any) {
                    // The observer is typed Any, so each tick is cast back to Number to read the
                    // remaining seconds.
                    val curTime = (t as Number).toLong()
                    updateCountdownText( curTime)

                }

                // Runs right after the 0 tick, so the screen closes about 3 seconds after the
                // result appears.
                override fun onComplete() {
                    postResultAndFinish()
                }

                override fun onError(e: Throwable) {
                }
            }
        )
    }

    private fun updateCountdownText(curTime: Long) {
        // The label depends on passed, with the remaining seconds and 秒 appended. For example,
        // passed=false and curTime=2 gives "重新绑定账号 2秒".
        findViewById<Button>(R.id.btn_ret_main)?.text =  (if(passed){
            "绑定成功，返回钱包  "
        } else{
            "重新绑定账号 "
        })+curTime+'秒'
    }

    private fun postResultAndFinish() {
        // Every path through here reports the current passed value, including the error path where
        // it may still be false.
        EventBus.getDefault().post( FaceVerifyResultEvent(passed))
        finish()
    }
}
