/*
 * Pairs a page tag with a detail as a value type. equals and hashCode use both fields, and a null
 * detail hashes to 0, so equal pairs match in sets and maps.
 */
package com.dorrenor.ordermodule.presenter.operate

class SuccessResult<T>(val pageTag: String, val detail: T) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuccessResult<*>) return false

        if (pageTag != other.pageTag) return false
        if (detail != other.detail) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pageTag.hashCode()
        result = 31 * result + (detail?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "Success(pageTag=$pageTag, detail=$detail)"
    }

}
