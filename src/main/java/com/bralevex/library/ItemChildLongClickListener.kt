// BRVAH 3 under the name ConversationFrag uses.
package com.bralevex.library

typealias ItemChildLongClickListener = com.chad.library.adapter.base.listener.OnItemChildLongClickListener
