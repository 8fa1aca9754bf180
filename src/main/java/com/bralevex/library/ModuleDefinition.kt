package com.bralevex.library

typealias ModuleDefinition = org.koin.dsl.context.ModuleDefinition
