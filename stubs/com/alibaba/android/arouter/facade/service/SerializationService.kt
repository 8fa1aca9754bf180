// Stand-in for ARouter's SerializationService: the provider type a syringe looks up for object extras.
package com.alibaba.android.arouter.facade.service

interface SerializationService
