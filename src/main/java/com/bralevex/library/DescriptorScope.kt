package com.bralevex.library

import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.incremental.components.LookupLocation
import kotlin.reflect.jvm.internal.impl.name.Name

interface DescriptorScope: LookupScope {
    /**
     * This shared singleton reports no names.
     */
    object EmptyDescriptorScope: AbstractDescriptorScope() {

        override val functionNames: Set<Name>
            get() = emptySet()

        override val variableNames: Set<Name>
            get() = emptySet()

        /**
         * Gives an empty set, although classifierNames is declared nullable.
         */
        override val classifierNames: Set<Name>
            get() = emptySet()

    }

    /**
     * Returns the names of all functions in this scope.
     */
    val functionNames: Set<Name>

    /**
     * Returns the set of all variable names.
     */
    val variableNames: Set<Name>
    /**
     * Returns the functions with the specified name.
     */
    fun getContributedFunctions(name: Name, location: LookupLocation): Collection<SimpleFunctionDescriptor>

    /**
     * Returns the names of all classifiers in this scope.
     */
    val classifierNames: Set<Name>?

    /**
     * Returns the variables with the specified name.
     */
    fun getContributedVariables(name: Name, location: LookupLocation): Collection<PropertyDescriptor>

    companion object {
        // Accepts every name.
        val nameFilter: (Name) -> Boolean = { true }
    }
}
