// BRVAH 3 under the name BillFilterPopup uses.
package com.bralevex.library

typealias AdapterItemClickListener = com.chad.library.adapter.base.listener.OnItemClickListener
