// BRVAH 3 under the name ConversationFrag uses.
package com.bralevex.library

typealias ItemChildClickListener = com.chad.library.adapter.base.listener.OnItemChildClickListener
