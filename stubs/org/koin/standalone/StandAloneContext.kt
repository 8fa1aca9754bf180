// Stand-in for Koin 1.0's org.koin.standalone.StandAloneContext: the one Koin of the process.
package org.koin.standalone

import org.koin.core.KoinContext
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.Module

object StandAloneContext {
    var koinContext = KoinContext()
        private set

    /** Starts a new Koin with the definitions of [modules]; a second start replaces the first. */
    fun startKoin(modules: List<Module>): KoinContext {
        koinContext = KoinContext()
        modules.forEach { module ->
            val definitions = module().definitions
            definitions.forEach { koinContext.instanceRegistry.declare(it) }
        }
        return koinContext
    }
}
