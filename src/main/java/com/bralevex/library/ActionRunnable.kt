package com.bralevex.library

typealias ActionRunnable = io.reactivex.functions.Action
