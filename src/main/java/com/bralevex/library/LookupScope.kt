package com.bralevex.library

// The supertype of DescriptorScope: a scope that names can be looked up in.
interface LookupScope
