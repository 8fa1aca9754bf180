package com.bralevex.library

/**
 * A home-screen child fragment that MainActivity refreshes when new data arrives.
 */
interface Refreshable {
    fun refresh()
}
