// Stand-in for Android-PickerView's WheelAdapter (not served): the items one WheelView shows.
package com.contrarywind.adapter

interface WheelAdapter<T> {
    fun getItemsCount(): Int

    fun getItem(index: Int): T
}
