package com.bralevex.library.permission

/**
 * Title and text of a permission explanation.
 */
data class PC(val title: String, val content: String)
