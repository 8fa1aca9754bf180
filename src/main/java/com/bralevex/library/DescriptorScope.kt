package com.bralevex.library

import kotlin.reflect.jvm.internal.impl.descriptors.u3f09
import kotlin.reflect.jvm.internal.impl.descriptors.u5100
import kotlin.reflect.jvm.internal.impl.incremental.components.u4994

interface DescriptorScope: LookupScope {
    /**
     * This shared singleton reports no names.
     */
    object EmptyDescriptorScope: AbstractDescriptorScope() {

        override val functionNames: Set<DescriptorName>
            get() = emptySet()

        override val variableNames: Set<DescriptorName>
            get() = emptySet()

        /**
         * Gives an empty set, although classifierNames is declared nullable.
         */
        override val classifierNames: Set<DescriptorName>
            get() = emptySet()

    }

    /**
     * Returns the names of all functions in this scope.
     */
    val functionNames: Set<DescriptorName>

    /**
     * Returns the set of all variable names.
     */
    val variableNames: Set<DescriptorName>
    /**
     * Returns the functions with the specified name.
     */
    fun getContributedFunctions(name: DescriptorName, location: u4994): Collection<u5100>

    /**
     * Returns the names of all classifiers in this scope.
     */
    val classifierNames: Set<DescriptorName>?

    /**
     * Returns the variables with the specified name.
     */
    fun getContributedVariables(name: DescriptorName, location: u4994): Collection<u3f09>

    companion object {
        // Accepts every name.
        val nameFilter: (DescriptorName) -> Boolean = { true }
    }
}
