package com.bralevex.library

/**
 * Feeds one wheel with the labels of [items].
 */
class WheelAdapter(private val items: List<PickerItem>) : com.contrarywind.adapter.WheelAdapter<String> {
    override fun getItemsCount(): Int = items.size

    override fun getItem(index: Int): String = items[index].pickerViewText
}
