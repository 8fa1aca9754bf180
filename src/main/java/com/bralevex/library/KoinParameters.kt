package com.bralevex.library

import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.parametersOf

fun capsuleParametersOf(vararg values: Any?): ParameterDefinition = { parametersOf(*values) }
