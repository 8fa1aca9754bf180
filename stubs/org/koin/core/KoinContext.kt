// Stand-in for Koin 1.0's org.koin.core.KoinContext: the registry of one started Koin.
package org.koin.core

import org.koin.core.instance.InstanceRegistry

class KoinContext(val instanceRegistry: InstanceRegistry = InstanceRegistry())
