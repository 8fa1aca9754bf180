package com.bralevex.library

import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor

/**
 * A check that a function descriptor has to pass.
 */
interface FunctionCheck {
    /**
     * Returns null if [functionDescriptor] is applicable, and a non-null describing string if not.
     */
    fun describeMismatch(functionDescriptor: FunctionDescriptor): String? = if (isApplicable(functionDescriptor)) null else description

    /**
     * Returns `true` if [functionDescriptor] is applicable.
     */
    fun isApplicable(functionDescriptor: FunctionDescriptor): Boolean

    /**
     * @see describeMismatch
     */
    val description: String
}
