package com.bralevex.library

import com.bralevex.library.baselibrary.base.BaseApplication

/**
 * Deletes the files the app keeps in its cache directory (downloaded from or bound for the object
 * storage in use) when the server switches the storage provider (push -118).
 */
class LocalDataCleaner private constructor() {

    fun clean() {
        BaseApplication.getAppContext().cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object {
        private val cleaner by lazy { LocalDataCleaner() }

        @JvmStatic
        fun getInstance() = cleaner
    }
}
