// Stand-in for ARouter's @Route (the served arouter-api finds routes only in an APK's dex files):
// kept at run time, so the router stand-in reads it off the manifest's activities.
package com.alibaba.android.arouter.facade.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Route(val path: String)
