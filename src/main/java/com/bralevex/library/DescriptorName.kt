package com.bralevex.library

typealias DescriptorName = kotlin.reflect.jvm.internal.impl.name.Name
