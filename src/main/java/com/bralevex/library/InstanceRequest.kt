package com.bralevex.library

typealias InstanceRequest = org.koin.core.instance.InstanceRequest
