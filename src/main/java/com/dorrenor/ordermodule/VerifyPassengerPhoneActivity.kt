/*
 * Asks the driver to type the passenger's last four phone digits and has the server check them.
 * start puts the name and order number into extras and opens this screen for a result. dealIntent
 * reads them back, initView shows the name, and the button sends the check. Only a successful
 * reply sets RESULT_OK, so leaving any other way returns RESULT_CANCELED to the caller.
 */
package com.dorrenor.ordermodule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.basecommon.base.BaseKoinActivity

/**
 * 接乘客前核对乘客手机尾号，服务端核对通过后返回 RESULT_OK
 */
class VerifyPassengerPhoneActivity : BaseKoinActivity() {
    private var orderNo: String? = null
    private var passengerName: String? = null

    override fun getLayoutId(): Int = R.layout.activity_verify_passenger_phone

    override fun getBarTitle(): String = getString(R.string.str_verify_passenger_title)

    override fun getNavigationListener(): () -> Unit = { finish() }

    override fun dealIntent(intent: Intent) {
        orderNo = intent.getStringExtra(EXTRA_ORDER_NO)
        passengerName = intent.getStringExtra(EXTRA_PASSENGER_NAME)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_passenger_name).text = passengerName
    }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun registerListener() {
        findViewById<Button>(R.id.btn_verify).setOnClickListener {
            val phoneTail = findViewById<EditText>(R.id.et_phone_tail).text.toString()
            // Only the length is checked here; the server judges whether the digits match.
            if (phoneTail.length != 4) {
                ToastUtil.show(getString(R.string.str_verify_passenger_hint))
                return@setOnClickListener
            }
            // A progress dialog shows while the request runs. An error reply and an exception both
            // only show their message, and the screen stays open for another try.
            LxHttpUtil.exec(
                api.verifyPassengerPhone(orderNo, phoneTail),
                this,
                showProgressDialog = true,
                success = {
                    setResult(RESULT_OK)
                    finish()
                },
                error = { ToastUtil.show(it.msg) },
                exception = { ToastUtil.show(it.msg) }
            )
        }
    }

    companion object {
        private const val EXTRA_PASSENGER_NAME = "passengerName"
        private const val EXTRA_ORDER_NO = "orderNo"

        /**
         * The requestCode comes back to the caller's onActivityResult, with RESULT_OK only after a
         * passed check.
         */
        fun start(activity: Activity, orderBelongTime: String?, passengerName: String?, orderNo: String?, requestCode: Int) {
            val intent = Intent(activity, VerifyPassengerPhoneActivity::class.java)
                .putExtra(EXTRA_PASSENGER_NAME, passengerName)
                .putExtra(EXTRA_ORDER_NO, orderNo)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
