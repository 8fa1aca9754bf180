/*
 * Checks MessagesActivity's list against 25 messages in the backend state. The list should load a
 * first page of 20, then a second page with the remaining 5, then an empty page that ends loading.
 * A second test checks that the fragment's view is built again after a detach and attach.
 */
package com.torsavio.module.business.ui.activity

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.adapter.MessageListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class MessagesActivityTest {

    @Test
    fun theListPagesThroughTheStoredMessages() {
        val now = System.currentTimeMillis()
        // Each message is a minute older than the one before, so a newest-first list matches the
        // index order.
        repeat(25) { BackendApp.backend.state.addMessage("消息 $it", now - it * 60_000L) }
        val activity = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()
        val adapter = waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? MessageListAdapter }

        waitFor { adapter.data.takeIf { it.size == 20 } }
        assertEquals((0 until 20).map { "消息 $it" }, adapter.data.map { it.msgContent })
        // Asks the adapter for the next page, as a scroll to the end would.
        adapter.loadMoreModule.loadMoreToLoading()
        waitFor { adapter.data.takeIf { it.size == 25 } }
        assertEquals((0 until 25).map { "消息 $it" }, adapter.data.map { it.msgContent })
        // the page after the last holds nothing: the list ends
        adapter.loadMoreModule.loadMoreToLoading()
        waitFor { adapter.loadMoreModule.loadMoreStatus.takeIf { it == LoadMoreStatus.End } }
        assertEquals(25, adapter.data.size)
        // The screen has set RESULT_OK by this point.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun theListsViewIsBuiltAgainForTheSameFragment() {
        val fragments = Robolectric.buildActivity(MessagesActivity::class.java).setup().get().supportFragmentManager
        val fragment = fragments.findFragmentById(R.id.fl_messages)!!
        // Detaching destroys the fragment's view; attaching must create a new one that holds the
        // list.
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        assertNotNull(fragment.view?.findViewById<RecyclerView>(R.id.recyclerView))
    }
}
