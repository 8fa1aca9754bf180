package com.bralevex.library

import androidx.lifecycle.ViewModel
import com.torsavio.module.basecommon.LxApi

class LxApiViewModel(val api: LxApi) : ViewModel()
