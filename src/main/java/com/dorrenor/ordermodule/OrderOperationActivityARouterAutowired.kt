/*
 * Sets OrderOperationActivity.orderNo from the "ORDER_NO_EXTRA" intent extra when ARouter injects
 * the activity; the SerializationService lookup is stored, and the String extra is read directly.
 */
package com.dorrenor.ordermodule

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.bralevex.library.ServiceLocator

class OrderOperationActivityARouterAutowired : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ServiceLocator.getInstance().navigation(SerializationService::class.java)
        val substitute = target as OrderOperationActivity

        substitute.orderNo = substitute.intent.getStringExtra("ORDER_NO_EXTRA")
    }
}
