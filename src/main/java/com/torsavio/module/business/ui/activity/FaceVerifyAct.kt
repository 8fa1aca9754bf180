/*
 * Runs a face-liveness check and reports its outcome through EventBus. The verify button is
 * enabled either by the faceAuthorized intent extra or by ticking the consent checkbox, which is
 * shown only when that extra is false. Tapping the button shows a loading dialog, asks the view
 * model for a biz token and starts detection through FaceIDManager. On a success code it asks the
 * view model to verify that token on the back end. Either result swaps the form for a result
 * layout and starts a countdown, whose completion, or a tap on the return button, posts a
 * FaceVerifyEvent with the passed flag and useTts and then closes the screen.
 */
package com.torsavio.module.business.ui.activity

import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.event.FaceVerifyEvent
import com.torsavio.module.basecommon.extens.getViewModel
import com.torsavio.module.basecommon.log.LogMessage
import com.torsavio.module.business.R
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo
import com.megvii.lv5.sdk.manager.MegLiveDetectListener
import com.bralevex.library.DriverSessionCache
import io.reactivex.schedulers.Schedulers
import com.bralevex.library.FaceVerifyViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.face.FaceIDManager
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.showToast
import com.bralevex.library.util.concurrent.GlobalExecutor
import com.bralevex.library.util.span.SpanUtils
import com.bralevex.library.util.storage.SPUtil
import com.bralevex.venus.logserver.LogServer
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class FaceVerifyAct : BaseKoinActivity() {


    private val viewModel by lazy { getViewModel(FaceVerifyViewModel::class.java) }
    /**
     * Read lazily from the launching intent and defaulting to false, it decides whether the
     * consent checkbox must be ticked before verification can start.
     */
    private val faceAuthorized by lazy { intent.getBooleanExtra("faceAuthorized", false) }

    /**
     * Holds the running countdown so that both onDestroy and the return button can dispose it; it
     * stays null until a verification result arrives.
     */
    private var subscription : Disposable? = null

    /**
     * Set only from a back-end response; it stays false when detection never succeeds or the
     * back-end call fails, so the posted event then reports failure.
     */
    private var passed = false
    /**
     * Passed through unchanged in FaceVerifyEvent and not otherwise used here.
     */
    private val useTts  by lazy { intent.getBooleanExtra("useTts", false) }

    private fun startCountdown() {
        // Emits 0, 1, 2, 3 one second apart starting at once; take(4) stops after four ticks and
        // map turns them into 3, 2, 1, 0, so the label counts down from 3 and onComplete fires
        // right after the 0 tick, about three seconds in.
        subscription = Observable.interval(0L,1L, TimeUnit.SECONDS)
            .take(4)
            .map { 3 - it }
            .subscribeOn(Schedulers.from(GlobalExecutor.getIOExecutor("FaceVerifyAct")))
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(this, Lifecycle.Event.ON_DESTROY)
            .subscribeWith(object: DisposableObserver<Long>() {
                // The screen closes here after the last tick, unless the subscription was disposed
                // earlier.
                override fun onComplete() {
                    postResultAndFinish()
                }

                override fun onNext(t: Long) {
                    updateCountdown(t)
                }

                override fun onError(e: Throwable){}

            })
    }

    private fun updateCountdown(seconds: Long) {
        findViewById<Button>(R.id.btn_ret_main)?.text = "返回首页  ${seconds}秒"
    }

    /**
     * Shared by countdown completion and the return button, so both paths post the same event
     * built from the current passed value.
     */
    private fun postResultAndFinish() {
        EventBus.getDefault().post(FaceVerifyEvent(passed, useTts))
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_face_verify
    }

    override fun getNavigationIcon(): Int? {
        return R.drawable.ic_black_back
    }

    override fun getNavigationListener(): (() -> Unit)? {
        return {closeActivity()}
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.name_tv).text = "验证仅能有 ${DriverSessionCache.getInstance().getMaskedName()} 本人完成，同时授权平台截取照片用于信息核验。"
    }

    override fun initView() {
        // With prior authorization the button starts enabled and none of the consent setup below
        // runs.
        this.findViewById<Button>(R.id.btn_verify).isEnabled = faceAuthorized
        if(!faceAuthorized){
            findViewById<CheckBox>(R.id.cb_protocol_stuff).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_protocol_stuff).apply {
                visibility = View.VISIBLE
                movementMethod = LinkMovementMethod.getInstance(); // 开始响应点击事件
                // A transparent highlight keeps the tapped link from showing a coloured selection
                // background.
                highlightColor = ContextCompat.getColor(this@FaceVerifyAct, R.color.transparent)
                text = SpanUtils(this@FaceVerifyAct)
                    .append("我已阅读并同意签署")
                    .append("《个人信息共享说明》")
                    .setClickSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            JumpUtil.gotoWebview("https://m.mobility.example/app-agreement/face-agreement.html")
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ContextCompat.getColor(this@FaceVerifyAct, R.color.colorPrimary)
                        }
                    })
                    .create()
            }

            // Unticking disables the button again, so verification can only start while the box is
            // checked.
            findViewById<CheckBox>(R.id.cb_protocol_stuff).setOnCheckedChangeListener { _, isChecked ->

                this.findViewById<Button>(R.id.btn_verify).isEnabled = isChecked
            }
        }
    }

    override fun navigationBarColor(): Int {
        return ContextCompat.getColor(this@FaceVerifyAct, R.color.white)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription?.dispose()
    }

    override fun registerListener() {
        findViewById<Button>(R.id.btn_verify).setOnClickListener {
            showLoadingDialog()
            // The callback's response supplies the bizToken used both for detection and for the
            // later verify call; a null token is passed on as an empty string.
            viewModel.requestFaceToken {
                dismissLoading()
                FaceIDManager.startDetect(this@FaceVerifyAct, it.bizToken ?: "", object : MegLiveDetectListener {
                    override fun onDetectFinish(code: Int, message: String?, detail: String?) {
                        // Only code 1000 counts as a completed liveness check; any other code
                        // leaves the form in place so the user can tap verify again.
                        if(code == 1000){
                            //人脸校验通过调后台核验接口 1000
                            showLoadingDialog()
                            // The layouts are switched before the back-end result arrives;
                            // whichever callback runs then fills in the result image and text.
                            findViewById<LinearLayout>(R.id.verify_layout).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.res_layout).visibility = View.VISIBLE
                            // The first lambda handles a response carrying a passed flag, the
                            // second handles failure; both end in startCountdown, so either
                            // outcome leads to the countdown and the closing event.
                            viewModel.faceVerify(it.bizToken ?: "",{
                                dismissLoading()
                                passed = it.passed
                                // 设置结果页面
                                findViewById<ImageView>(R.id.res_img).setImageResource(if(it.passed) R.drawable.ic_face_success else R.drawable.ic_face_faild)
                                findViewById<TextView>(R.id.res_tv).text = if(it.passed) "身份核验通过" else "身份核验失败"
                                // 启动3s倒计时
                                startCountdown()
                            },{
                                // This path leaves passed untouched, so it is still false and the
                                // posted event reports a failed check.
                                dismissLoading()
                                // 设置结果页面
                                findViewById<ImageView>(R.id.res_img).setImageResource(R.drawable.ic_face_faild)
                                findViewById<TextView>(R.id.res_tv).text = "身份核验失败"
                                // 启动3s倒计时
                                startCountdown()
                            })
                        }else{
                            // Every non-1000 code is reported to the log server; code 1018
                            // additionally shows a timeout toast.
                            LogServer.instance.report(LogMessage("faceidv5","人脸校验失败code："+code), true)
                            if(code == 1018) this@FaceVerifyAct.showToast("核验超时，请重新核验")
                            // The detector's raw message is toasted only when the stored env value
                            // is 2; when nothing is stored, the default of 9 suppresses it.
                            if(SPUtil.getInt("env", 9) == 2){
                                this@FaceVerifyAct.showToast(message ?: "")
                            }
                        }
                    }

                    override fun onLivenessLocalFileCallBack(fileInfo: MegliveLocalFileInfo?) {

                    }

                    override fun onLivenessFileCallback(livenessFilePath: String?) {
                        Log.e("faceidv5","onLivenessFileCallback : livenessFilePath=$livenessFilePath")
                    }

                    override fun onPreDetectFinish(errorCode: Int, errorMessage: String?) {
                        Log.e("faceidv5","onPreDetectFinish : errorCode=$errorCode,errorMessage=$errorMessage")
                    }
                })

            }
        }
        findViewById<Button>(R.id.btn_ret_main).setOnClickListener {
            // Disposing first stops the countdown from reaching onComplete and posting a second
            // event.
            subscription?.dispose()
            postResultAndFinish()
        }
    }

    override fun statusBarColor(): Int {
        return ContextCompat.getColor(this@FaceVerifyAct, R.color.white)
    }

    override fun getBarTitle(): String? {
        return "人脸验证"
    }

    override fun isBarDarkMode(): Boolean {
        return false
    }

    override fun isGradientStatusBar(): Boolean {
        return false
    }
}
