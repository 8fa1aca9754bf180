package com.talrivan.driver

import org.junit.Assert.fail
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until [what] gives a value (the stand-ins answer on their own threads), for up to 5 s. */
fun <T : Any> waitFor(what: () -> T?): T {
    repeat(250) {
        ShadowLooper.idleMainLooper()
        what()?.let { return it }
        Thread.sleep(20)
    }
    fail("timed out")
    throw AssertionError()
}

/** [waitFor] for a condition. */
fun waitUntil(check: () -> Boolean) {
    waitFor { check().takeIf { it } }
}
