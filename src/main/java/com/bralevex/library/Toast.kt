package com.bralevex.library

import android.content.Context
import com.dorrenor.widget.toast.ToastUtil

fun Context.showToast(msg: String) = ToastUtil.show(msg)
