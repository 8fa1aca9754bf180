package com.bralevex.library

import androidx.lifecycle.ViewModel
import com.torsavio.module.basecommon.LxApi

class LxServiceViewModel(val api: LxApi) : ViewModel()
