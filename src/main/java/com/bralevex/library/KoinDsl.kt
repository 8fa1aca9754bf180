package com.bralevex.library

import org.koin.android.ext.koin.androidApplication as koinApplication
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.module.Module

fun module(definition: ModuleDefinition.() -> Unit): Module = org.koin.dsl.module.module(definition = definition)

fun emptyParameters(): ParameterDefinition = emptyParameterDefinition()

fun ModuleDefinition.androidApplication() = koinApplication()
