// Stand-in for Android-PickerView's OnItemSelectedListener (not served): told the index a wheel settles on.
package com.contrarywind.listener

interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
