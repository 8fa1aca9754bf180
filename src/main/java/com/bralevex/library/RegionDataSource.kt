package com.bralevex.library

import org.json.JSONArray

/**
 * The region tree (level 0 province, 1 city, 2 district, 3 town), empty until Initializer has loaded it.
 */
object RegionDataSource {
    private class Region(private val id: String, private val name: String, private val parentId: String?) : PickerItem {
        override fun getPickerViewText(): String = name

        override fun getId(): String = id

        override fun getParentId(): String? = parentId
    }

    /** The children of each parent id; the provinces under null. */
    @Volatile
    private var children: Map<String?, List<PickerItem>>? = null

    fun isReady(): Boolean = children != null

    fun getChildren(level: Int, parentId: String? = null): List<PickerItem> =
        children?.get(if (level == 0) null else parentId) ?: emptyList()

    /** Takes the tree of [regions]: objects with id, name and children. */
    fun load(regions: JSONArray) {
        val tree = HashMap<String?, List<PickerItem>>()
        fun add(parentId: String?, list: JSONArray) {
            tree[parentId] = (0 until list.length()).map { i ->
                val region = list.getJSONObject(i)
                region.optJSONArray("children")?.let { add(region.getString("id"), it) }
                Region(region.getString("id"), region.getString("name"), parentId)
            }
        }
        add(null, regions)
        children = tree
    }
}
