/*
 * Checks the auto-pay management screen for a signed-in user. With no auto-pay choice the screen
 * shows its empty view. With one choice, the row's switch turns it off and on both in the local
 * chapter table and on the backend.
 */
package com.flower.playlet

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.flower.playlet.ui.autopay.AutoPayManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AutoPayManagerTest {
    /**
     * Settles after setup so that the list's first load has been applied before a test reads the
     * views.
     */
    private fun open() = Robolectric.buildActivity(AutoPayManagerActivity::class.java).setup().get().also { settle() }

    @Test
    fun noChoicesShowsTheEmptyView() {
        startBackend()
        signIn()
        val activity = open()
        assertTrue(activity.findViewById<View>(R.id.emptyView).isShown)
    }

    @Test
    fun toggleStoresTheChoiceOnTheBackendAndLocally() {
        startBackend()
        signIn()
        // Turns auto-pay on for video 3 through the backend before the screen opens, so the first
        // row's switch starts out checked.
        Api(Unit).updateChapter(3, 1) {}
        settle()
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val toggle = list.getChildAt(0).findViewById<CompoundButton>(R.id.autoPaySwitch)
        assertTrue(toggle.isChecked)

        toggle.performClick()
        settle()
        // Switching off removes video 3's local row entirely rather than setting it to 0.
        assertNull(MyApplication.database.chapterDao().findId(3))
        var backend = -1
        // Reads the backend's state from the single item on page 1 of the list. -1 stays if no
        // answer arrived, and single() throws unless exactly one item came back.
        Api(Unit).loadVideoList(1) { _, info -> backend = info.items.single().is_auto }
        settle()
        assertEquals(0, backend)

        toggle.performClick()
        settle()
        assertEquals(1, MyApplication.database.chapterDao().findId(3).isAuto)
        // load-more finds no second page: the row stays and the footer says there is no more
        activity.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        // Load-more runs through the refresh layout's timed animation, so the main looper's clock
        // is moved a second at a time, with a settle after each step.
        repeat(3) { org.robolectric.Shadows.shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofSeconds(1)); settle() }
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue("No More Data" in texts(activity.window.decorView))
    }
}
