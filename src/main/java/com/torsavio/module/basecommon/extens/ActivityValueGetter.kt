/*
 * Function object that reads an intent extra by key, giving the default when extras, key or value
 * are missing.
 */
package com.torsavio.module.basecommon.extens

import android.app.Activity

class ActivityValueGetter(val activity: Activity, val key: String, val defaultValue: Any?) : () -> Any? {
    override fun invoke(): Any? {
        return activity.intent?.extras?.get(key) ?: defaultValue
    }

}
