// BRVAH 3 under the name SystemMessageFragment uses.
package com.bralevex.library

typealias OnLoadMoreListener = com.chad.library.adapter.base.listener.OnLoadMoreListener
