package com.bralevex.library.recoder.entity

/**
 * How a recording is uploaded: SPECIFY_APPEND closes the running segment of the given order,
 * uploads it as the next part of that order's recording and goes on recording.
 */
enum class UploadStrategy {
    SPECIFY_APPEND
}
