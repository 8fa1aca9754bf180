package com.bralevex.library

/**
 * Takes the "skip" and "action" codes that SkipRouter cannot open by itself.
 */
interface SkipHandler {
    fun handleSkip(appCode: Int?, skipId: String?)
    fun handleAction(appCode: Int?, skipId: String?)
}
