package com.bralevex.library

typealias AdapterFactory = com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
