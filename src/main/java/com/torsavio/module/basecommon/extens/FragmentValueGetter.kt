/*
 * Function object that reads a fragment argument by key; missing arguments or a null value give
 * the default.
 */
package com.torsavio.module.basecommon.extens

import androidx.fragment.app.Fragment

class FragmentValueGetter(val fragment:Fragment, val key:String, val defaultValue:Any?):()->Any?{
    override fun invoke(): Any? {
        return fragment.arguments?.get(key) ?: defaultValue
    }

}
