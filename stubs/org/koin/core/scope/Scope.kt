// Stand-in for Koin 1.0's org.koin.core.scope.Scope: a named scope of a request.
package org.koin.core.scope

class Scope(val id: String)
