/*
 * Wraps one of three start or stop actions from the nested enum.
 */
package com.torsavio.module.basecommon.event

class MainAction(val action: Action) {
    enum class Action {
        ACTION_START_DIRECTLY, ACTION_START, ACTION_STOP
    }
}
