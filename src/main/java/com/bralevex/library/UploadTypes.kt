package com.bralevex.library

/**
 * The categories of uploaded files, each under its own folder of the bucket.
 */
enum class UploadTypes(val dir: String) {
    ACCIDENT("accident");

    companion object {
        fun default() = ACCIDENT
    }
}
