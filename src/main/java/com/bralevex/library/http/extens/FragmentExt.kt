package com.bralevex.library.http.extens

import androidx.fragment.app.Fragment

/** 宿主 Activity 启动参数中的字符串，没有时为空串 */
fun Fragment.getStringExtra(key: String): String = requireActivity().intent.getStringExtra(key).orEmpty()
