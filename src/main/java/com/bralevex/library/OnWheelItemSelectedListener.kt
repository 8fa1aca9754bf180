package com.bralevex.library

typealias OnWheelItemSelectedListener = com.contrarywind.listener.OnItemSelectedListener
