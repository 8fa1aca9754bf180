package com.bralevex.library

import com.alibaba.android.arouter.launcher.ARouter

/**
 * Routing by path and the lookup of the app's service implementations (registered by RpcImplManager).
 */
class ServiceLocator private constructor() {
    private val services = HashMap<Class<*>, Any>()

    fun <T : Any> register(clazz: Class<T>, implementation: T) {
        synchronized(services) { services[clazz] = implementation }
    }

    fun <T> getService(clazz: Class<T>): T {
        val implementation = synchronized(services) { services[clazz] }
            ?: throw IllegalStateException("No implementation registered for ${clazz.name}")
        return clazz.cast(implementation)!!
    }

    companion object {
        private val instance = ServiceLocator()

        fun getInstance() = instance

        fun router(): ARouter = ARouter.getInstance()

        fun get(): ARouter = ARouter.getInstance()
    }
}
