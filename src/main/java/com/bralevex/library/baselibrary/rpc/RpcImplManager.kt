package com.bralevex.library.baselibrary.rpc

import android.content.Context
import com.bralevex.library.ServiceLocator
import com.torsavio.module.basecommon.service.IOrderService
import com.torsavio.module.basecommon.service.OrderService

/**
 * Registers the implementations of the services that one module offers another.
 */
object RpcImplManager {

    fun init(context: Context) {
        ServiceLocator.getInstance().register(IOrderService::class.java, OrderService)
    }
}
