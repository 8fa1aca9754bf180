package com.bralevex.library

import com.alibaba.android.arouter.facade.template.ISyringe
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

    /** The registered implementation of [service], or null when there is none. */
    fun <T> navigation(service: Class<T>): T? =
        synchronized(services) { services[service] }?.let { service.cast(it) }

    /**
     * Fills the @Autowired fields of [target] through its syringe, the class named after it with
     * the suffix ARouterAutowired; a class without one is left as it is.
     */
    fun inject(target: Any) {
        val syringe = try {
            Class.forName(target.javaClass.name + SYRINGE_SUFFIX).getDeclaredConstructor().newInstance() as ISyringe
        } catch (e: ClassNotFoundException) {
            return
        }
        syringe.inject(target)
    }

    companion object {
        private const val SYRINGE_SUFFIX = "ARouterAutowired"
        private val instance = ServiceLocator()

        fun getInstance() = instance

        fun router(): ARouter = ARouter.getInstance()

        fun get(): ARouter = ARouter.getInstance()
    }
}
