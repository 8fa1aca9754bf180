/*
 * Builds Moshi instances that use Kotlin reflection adapters plus BigDecimalAdapter; builder()
 * lets callers add more adapters before building.
 */
package com.bralevex.library.util.json

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object MoshiFactory {
    fun build(): Moshi = builder().build()

    fun builder(): Moshi.Builder =
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .add(BigDecimalAdapter)
}
