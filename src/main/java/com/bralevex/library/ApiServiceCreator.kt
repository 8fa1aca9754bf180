package com.bralevex.library

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext

/**
 * The app's HTTP services outside Koin: the same instances Koin's network module builds.
 */
class ApiServiceCreator private constructor() {

    fun <T : Any> create(service: Class<T>): T =
        StandAloneContext.koinContext.instanceRegistry.resolve(InstanceRequest("", service.kotlin, null, emptyParameterDefinition()))

    companion object {
        val instance by lazy { ApiServiceCreator() }
    }
}
