// Stand-in for Koin 1.0's org.koin.dsl.definition (Koin 1.0 is not served): a definition of how
// to build one type, resolvable under its class and every class bound to it.
package org.koin.dsl.definition

import org.koin.core.parameter.ParameterList
import kotlin.reflect.KClass

typealias Definition<T> = ParameterList.() -> T

enum class Kind { Single, Factory }

class BeanDefinition<out T>(
    val name: String = "",
    val clazz: KClass<*>,
    var types: List<KClass<*>> = arrayListOf(),
    val kind: Kind = Kind.Single,
    val isEager: Boolean = false,
    val allowOverride: Boolean = false,
    val definition: Definition<T>
) {
    infix fun bind(clazz: KClass<*>): BeanDefinition<T> {
        types += clazz
        return this
    }

    fun canBind(clazz: KClass<*>): Boolean = this.clazz == clazz || clazz in types
}
