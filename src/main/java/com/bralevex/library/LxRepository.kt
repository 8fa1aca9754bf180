package com.bralevex.library

import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.db.ExampleDao

class LxRepository(val dao: ExampleDao, val api: LxApi)
