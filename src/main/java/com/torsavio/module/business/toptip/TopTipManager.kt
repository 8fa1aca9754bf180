package com.torsavio.module.business.toptip

/**
 * Holds the top tips of the home screen; nothing in this build shows one, so stop has nothing to
 * take down.
 */
class TopTipManager private constructor() {
    companion object {
        val instance by lazy { TopTipManager() }
    }

    fun stop() {}
}
