/*
 * Finds which okio segment holds a byte position by binary search over the segment directory.
 */
package com.bralevex.library

import okio.SegmentedByteString

internal fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
    var left = fromIndex
    var right = toIndex - 1
    while (left <= right) {
        val mid = (left + right).ushr(1)
        val midVal = this[mid]
        if (midVal < value)
            left = mid + 1
        else if (midVal > value)
            right = mid - 1
        else
            return mid
    }
    return -(left + 1)
}

internal fun SegmentedByteString.segmentIndexFor(pos: Int): Int {
    // Searching for pos + 1 turns an exact hit or an insertion point into the segment index. With
    // ends [3, 7], pos 3 searches 4, gets insertion point 1, and returns segment 1.
    val index = directory.binarySearch(pos + 1, 0, segments.size)
    return if (index >= 0) index else index.inv()
}
