package com.bralevex.library

import com.bralevex.library.baselibrary.init.Task

/**
 * Nothing in this build reads what this step would set up.
 */
class AssistorInitTask : Task() {
    override fun run() {}
}
