package com.bralevex.library

import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.incremental.components.LookupLocation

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
    fun getContributedFunctions(name: DescriptorName, location: LookupLocation): Collection<SimpleFunctionDescriptor>

    /**
     * Returns the names of all classifiers in this scope.
     */
    val classifierNames: Set<DescriptorName>?

    /**
     * Returns the variables with the specified name.
     */
    fun getContributedVariables(name: DescriptorName, location: LookupLocation): Collection<PropertyDescriptor>

    companion object {
        // Accepts every name.
        val nameFilter: (DescriptorName) -> Boolean = { true }
    }
}
