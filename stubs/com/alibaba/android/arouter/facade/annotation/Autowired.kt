// Stand-in for ARouter's @Autowired: marks a field that the route's ISyringe fills from the intent.
package com.alibaba.android.arouter.facade.annotation

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.BINARY)
annotation class Autowired(val name: String = "")
