// Stand-in for the Umeng APM "efs" SDK's SharedPreferencesUtils: the platform's preferences file of that name.
package com.efs.sdk.base.newsharedpreferences

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtils {
    @JvmStatic
    fun getSharedPreferences(context: Context?, name: String): SharedPreferences =
        context!!.getSharedPreferences(name, Context.MODE_PRIVATE)
}
