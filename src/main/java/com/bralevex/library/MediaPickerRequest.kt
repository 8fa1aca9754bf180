package com.bralevex.library

import androidx.fragment.app.FragmentActivity
import com.zhihu.matisse.MimeType

/**
 * One media pick: from [activity], files of [types], at most [maxCount] of them.
 */
data class MediaPickerRequest(val activity: FragmentActivity, val types: Set<MimeType>, val maxCount: Int)
