/*
 * Opens MainActivity against the started backend to check the home square. It covers section
 * loading, pick rotation on title taps, grid paging by load-more and refresh, the floating image's
 * jump and close, and the daily sign-in dialog's reward.
 */
package com.flower.playlet

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import adapter.JingXuanTitleAdapter
import adapter.YouXuanAdapter
import com.flower.playlet.ui.MainActivity
import com.flower.playlet.ui.VideoPlayerActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import user.UserSession

@RunWith(RobolectricTestRunner::class)
class HomeSquareTest {
    private fun open(): MainActivity {
        startBackend()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    }

    /**
     * The square's list is a ConcatAdapter, and these tests pick sections by their position in it,
     * so reordering the sections changes which adapter each index returns.
     */
    private fun adapters(activity: MainActivity) =
        (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as ConcatAdapter).adapters

    @Test
    fun sectionsLoadPicksRotateAndGridPages() {
        val activity = open()
        // Position 2 holds the picks section and position 5 the paged grid.
        val picks = adapters(activity)[2] as JingXuanTitleAdapter
        val grid = adapters(activity)[5] as YouXuanAdapter
        assertEquals(listOf(1, 2, 3), picks.innerAdapter.currentList.map { it.id })
        assertEquals(listOf(1, 2, 3), grid.currentList.map { it.id })
        // A title tap shows the next three, wrapping to the head of the four picks
        activity.findViewById<View>(R.id.sectionTitle).performClick()
        settle()
        // Four picks are shown three at a time. After 1, 2, 3, the next three start at 4 and wrap
        // around to 1 and 2.
        assertEquals(listOf(4, 1, 2), picks.innerAdapter.currentList.map { it.id })

        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoLoadMore()
        // Load-more and refresh run through timed layout animations, so the looper clock advances
        // a second at a time, with a settle after each step.
        repeat(3) { shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofSeconds(1)); settle() }
        // Page 2 appends item 4 after page 1's items 1, 2 and 3.
        assertEquals(listOf(1, 2, 3, 4), grid.currentList.map { it.id })
        refresh.autoRefresh()
        repeat(3) { shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofSeconds(1)); settle() }
        // Refresh reloads page 1 and drops the appended item.
        assertEquals(listOf(1, 2, 3), grid.currentList.map { it.id })
        // The refreshed picks replace the old ones, so two taps wrap the same four
        repeat(2) { activity.findViewById<View>(R.id.sectionTitle).performClick() }
        settle()
        assertEquals(listOf(4, 1, 2), picks.innerAdapter.currentList.map { it.id })
    }

    @Test
    fun floatingImageClosesAndJumpsToItsVideo() {
        val activity = open()
        activity.findViewById<View>(R.id.floatImage).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
        // The floating image targets video 2, which it passes as the videoId extra.
        assertEquals(2, started.getIntExtra("videoId", 0))
        activity.findViewById<View>(R.id.floatClose).performClick()
        // Close hides the container, so isShown turns false.
        assertFalse(activity.findViewById<View>(R.id.floatContainer).isShown)
    }

    @Test
    fun signedInUserSignsInForTheDaysCoins() {
        startBackend()
        assertEquals(null, ShadowDialog.getLatestDialog()) // signed out: no sign-in dialog
        signIn()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // With a signed-in user, opening MainActivity shows the AppCompat sign-in dialog.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The positive button calls onSign instead of dismissing, so the dialog only closes once
        // the sign-in has been handled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("签到成功 +20金币", ShadowToast.getTextOfLatestToast())
        // coins is held as a string, and the new balance is read back from UserSession.
        assertEquals("20", UserSession.currentUser().coins)
        assertFalse(dialog.isShowing)
    }
}
