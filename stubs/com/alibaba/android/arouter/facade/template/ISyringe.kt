// Stand-in for ARouter's ISyringe: the generated class that fills a target's @Autowired fields.
package com.alibaba.android.arouter.facade.template

interface ISyringe {
    fun inject(target: Any)
}
