// Stand-in for Koin 1.0's org.koin.core.parameter (Koin 1.0 is not served): the parameters handed
// to a definition, with only the members this app calls.
package org.koin.core.parameter

class ParameterList(vararg val values: Any?) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> component1(): T = values[0] as T
}

typealias ParameterDefinition = () -> ParameterList

fun emptyParameterDefinition(): ParameterDefinition = { ParameterList() }

fun parametersOf(vararg values: Any?): ParameterList = ParameterList(*values)
