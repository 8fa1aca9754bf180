/*
 * Callback with a single method, onMapLoaded, for map-load notification.
 */
package com.torsavio.library.map.listeners

interface OnMapLoadedCallback {
    fun onMapLoaded()
}
