package com.bralevex.library

import androidx.fragment.app.Fragment

object FragmentUtil {

    /** Still added to an activity that is not finishing. */
    fun isAlive(fragment: Fragment): Boolean = fragment.isAdded && fragment.activity?.isFinishing == false
}
