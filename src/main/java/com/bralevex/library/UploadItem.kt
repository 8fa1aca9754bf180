package com.bralevex.library

/**
 * The outcome of one file's upload: [status] is UploadViewModel.STATUS_SUCCESS or STATUS_FAIL.
 */
data class UploadItem(val path: String, val status: String)
