/*
 * When ARouter injects AccidentEditAct, sets its orderData from the EXTRA_ORDER_DATA serializable
 * extra; a missing extra gives null.
 */
package com.dorrenor.ordermodule.accident

import com.alibaba.android.arouter.facade.template.ISyringe
import com.torsavio.module.basecommon.response.order.list.OrderItemBean

class AccidentEditActARouterAutowired : ISyringe {

    override fun inject(target: Any) {
        val substitute = target as AccidentEditAct
        substitute.orderData = substitute.intent.getSerializableExtra("EXTRA_ORDER_DATA") as OrderItemBean?
    }
}
