package com.bralevex.library

import androidx.lifecycle.ViewModel
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.oss.OssServiceManager
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.concurrent.GlobalExecutor
import java.io.File

/**
 * Uploads local files to the object storage, each under the folder of its upload type.
 */
class UploadViewModel : ViewModel() {

    /** Uploads [paths] off the main thread, then hands each file's outcome to [callback] on the main thread. */
    fun uploadFiles(paths: List<String>, type: UploadTypes, callback: (List<UploadItem>) -> Unit) {
        GlobalExecutor.getIOExecutor(TAG).execute {
            val items = paths.map { path ->
                val key = "${type.dir}/${System.currentTimeMillis()}_${File(path).name}"
                val stored = try {
                    OssServiceManager.getInstance().mOss?.putObject(EnvConfigManager.ossBucketName, key, path) == true
                } catch (e: Exception) {
                    LogUtil.e(TAG, "upload $path: ${e.message}")
                    false
                }
                UploadItem(path, if (stored) STATUS_SUCCESS else STATUS_FAIL)
            }
            GlobalTool.mainHandler.post { callback(items) }
        }
    }

    companion object {
        private const val TAG = "UploadViewModel"
        const val STATUS_SUCCESS = "upload_status_success"
        const val STATUS_FAIL = "upload_status_fail"
    }
}
