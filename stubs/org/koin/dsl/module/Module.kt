// Stand-in for Koin 1.0's org.koin.dsl.module: a module is built against the started Koin.
package org.koin.dsl.module

import org.koin.dsl.context.ModuleDefinition
import org.koin.standalone.StandAloneContext

typealias Module = () -> ModuleDefinition

fun module(
    path: String = "",
    createOnStart: Boolean = false,
    override: Boolean = false,
    definition: ModuleDefinition.() -> Unit
): Module = { ModuleDefinition(path, createOnStart, override, StandAloneContext.koinContext).apply(definition) }
