/*
 * Reads int and boolean fragment arguments, returning the default when arguments or the key are
 * absent.
 */
package com.torsavio.module.basecommon.extens

import androidx.fragment.app.Fragment

fun Fragment.getIntArg(key: String, defaultValue: Int = 0): Int = arguments?.getInt(key, defaultValue) ?: defaultValue

fun Fragment.getBooleanArg(key: String, defaultValue: Boolean = false): Boolean = arguments?.getBoolean(key, defaultValue) ?: defaultValue
