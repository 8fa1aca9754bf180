/*
 * Loads, sends and revokes an order's chat messages through Api blocks given this view model, each
 * ending in a success callback or a fail callback. fetchImDetail must succeed before revokeMsg or
 * sendMsg, because both read orderNo, and sendMsg also reads providerNo, from the imDetail it
 * stores; reading that lateinit property earlier throws.
 */
package com.bralevex.library

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.order.OrderImDetail
import com.torsavio.module.basecommon.response.order.OrderImList
import com.torsavio.module.basecommon.response.order.RevokeMsgReq
import com.torsavio.module.basecommon.response.order.SendMsgReq
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.baselibrary.http.Api
import com.bralevex.library.baselibrary.http.RequestUtil

class OrderImViewModel : ViewModel() {

    private val api = ApiServiceCreator.instance.create(LxApi::class.java)

    lateinit var imDetail: OrderImDetail

    fun fetchImList(orderNo: String, messageId: String?, call: (List<OrderImList>) -> Unit, fail: () -> Unit) {
        Api(this) {
            val map = hashMapOf<String, String>()
            map["orderNo"] = orderNo
            // messageId is sent only when it is non-null and non-empty, so an empty string fetches
            // as if none were given.
            if (!TextUtils.isEmpty(messageId)) {
                map["messageId"] = messageId!!
            }
            setMethod(api.getImList(RequestUtil.create(map)))
            onSuccess {
                // A null body returns early, so neither call nor fail runs.
                call.invoke(it ?: return@onSuccess)
            }
            onFailed {
                fail.invoke()
            }
        }
    }

    fun fetchImDetail(orderNo: String, call: (OrderImDetail) -> Unit, fail: () -> Unit) {
        Api(this) {
            val map = hashMapOf<String, String>()
            map["orderNo"] = orderNo
            setMethod(api.getImDetail(RequestUtil.create(map)))
            onSuccess {
                // A null body leaves any earlier imDetail in place and skips call.
                imDetail = it ?: return@onSuccess
                call.invoke(it)
            }
            onFailed {
                fail.invoke()
            }
        }
    }

    fun revokeMsg(msgId: String, call: () -> Unit, fail: () -> Unit) {
        Api(this) {
            val req = RevokeMsgReq()
            req.orderNo = imDetail.orderNo
            req.messageIdList = listOf(msgId)
            setMethod(api.revokeMsg(req))
            onSuccess {
                call.invoke()
            }
            onFailed {
                // Unlike the fetch methods, these write requests show the failure's msg as a toast
                // before fail runs.
                ToastUtil.show(it.msg)
                fail.invoke()
            }
        }
    }

    fun sendMsg(msg: String, call: () -> Unit, fail: () -> Unit) {
        Api(this) {
            val req = SendMsgReq()
            req.orderNo = imDetail.orderNo
            req.providerNo = imDetail.providerNo
            // Brand and driver numbers come from the session cache when the request is built, not
            // from imDetail.
            req.brandNo = DriverSessionCache.getInstance().brandNo
            req.driverNo = DriverSessionCache.getInstance().getUser().driverNo
            req.msgSendTimestamp = System.currentTimeMillis()
            req.msgContent = msg
            setMethod(api.sendMsg(req))
            onSuccess {
                call.invoke()
            }
            onFailed {
                ToastUtil.show(it.msg)
                fail.invoke()
            }
        }
    }


}
