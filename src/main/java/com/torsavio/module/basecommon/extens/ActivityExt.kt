/*
 * Gets or creates a ViewModel of the given class, scoped to this activity's ViewModelProvider
 * store.
 */
package com.torsavio.module.basecommon.extens

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

fun <P : ViewModel> AppCompatActivity.getViewModel(clazz: Class<P>): P {
    return ViewModelProvider(this)[clazz]
}
