/*
 * Collects dialog arguments in a Bundle through a chained Builder, then creates the dialog by
 * reflection and attaches them.
 */
package com.torsavio.module.basecommon.base

import android.os.Bundle
import androidx.annotation.ArrayRes
import androidx.fragment.app.DialogFragment

/**
 * Builds a dialog fragment of a given class with its arguments.
 */
object DialogFactory {

    fun newBuilder() = Builder()

    class Builder {
        private val args = Bundle()

        fun putString(key: String, value: String) = apply { args.putString(key, value) }

        // Stores only the resource id; the dialog must load the array itself.
        fun putArrayRes(key: String, @ArrayRes res: Int) = apply { args.putInt(key, res) }

        // The class needs a no-argument constructor, or newInstance throws.
        fun <T : DialogFragment> build(clazz: Class<T>): T = clazz.getDeclaredConstructor().newInstance().apply { arguments = args }
    }
}
