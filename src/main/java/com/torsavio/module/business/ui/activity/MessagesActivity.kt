/*
 * Shows the system messages by hosting SystemMessageFragment in R.id.fl_messages. It sets
 * RESULT_OK so that a caller which opened it for a result learns it was shown. The toolbar's back
 * icon finishes it.
 */
package com.torsavio.module.business.ui.activity

import android.app.Activity
import android.os.Bundle
import com.bralevex.library.SystemMessageFragment
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.business.R

/**
 * The message list: hosts SystemMessageFragment and tells the home screen that the messages were seen.
 */
class MessagesActivity : BaseKoinActivity() {

    override fun getLayoutId() = R.layout.activity_messages

    override fun getBarTitle(): String = getString(R.string.str_messages_title)

    override fun getNavigationIcon(): Int? = R.drawable.ic_black_back

    override fun getNavigationListener(): (() -> Unit)? = { finish() }

    override fun initView() {
        // After recreation the fragment manager restores the fragment itself, so adding it only
        // when the container is empty avoids a second copy.
        if (supportFragmentManager.findFragmentById(R.id.fl_messages) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_messages, SystemMessageFragment()).commit()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setResult(Activity.RESULT_OK)
    }

    override fun registerListener() {}
}
