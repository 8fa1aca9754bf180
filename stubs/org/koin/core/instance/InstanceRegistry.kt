// Stand-in for Koin 1.0's org.koin.core.instance.InstanceRegistry: holds the definitions, builds
// instances from them, and keeps one instance of each Single definition.
package org.koin.core.instance

import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind

class InstanceRegistry {
    val definitions = arrayListOf<BeanDefinition<*>>()
    private val singles = HashMap<BeanDefinition<*>, Any>()

    fun declare(definition: BeanDefinition<*>) {
        val existing = definitions.firstOrNull { it.name == definition.name && it.clazz == definition.clazz }
        if (existing != null) {
            check(definition.allowOverride) { "Already existing definition for ${definition.clazz}" }
            definitions.remove(existing)
        }
        definitions.add(definition)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> resolve(request: InstanceRequest, filter: ((BeanDefinition<*>) -> Boolean)? = null): T {
        val found = definitions.filter {
            (request.name.isEmpty() || it.name == request.name) && it.canBind(request.clazz) &&
                (filter == null || filter(it))
        }
        // Failures raise IllegalStateException through error and check, not Koin's own exception
        // types, so code that catches those will miss them.
        val definition = found.singleOrNull()
            ?: error("${if (found.isEmpty()) "No" else "Multiple"} definition found for ${request.clazz}")
        return when (definition.kind) {
            Kind.Single -> synchronized(singles) {
                singles.getOrPut(definition) { definition.definition(request.parameters()) as Any }
            }
            Kind.Factory -> definition.definition(request.parameters()) as Any
        } as T
    }
}
