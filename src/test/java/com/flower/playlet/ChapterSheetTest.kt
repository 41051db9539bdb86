/*
 * Checks the chapter bottom sheet opened from the player screen. It covers the title and the tabs
 * of thirty chapters, the sheet's height, and the follow area when signed out, signed in, closed
 * mid-request and refused. It also covers picking a chapter that can be watched, and one that must
 * be bought first.
 */
package com.flower.playlet

import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.autopay.videolist.VideoBottomSheetFragment
import app.autopay.videolist.VideoPayDialog
import com.flower.playlet.ui.LoginActivity
import com.flower.playlet.ui.VideoPlayerActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChapterSheetTest {
    /**
     * Opens the sheet through the screen's chapter button. single() fails unless exactly one sheet
     * fragment is attached.
     */
    private fun openSheet(activity: VideoPlayerActivity): VideoBottomSheetFragment {
        activity.findViewById<View>(R.id.chapterBtLayout).performClick()
        settle()
        return activity.supportFragmentManager.fragments.filterIsInstance<VideoBottomSheetFragment>().single()
    }

    /**
     * The first tab's page is found by its tag f0 and is itself the RecyclerView. index is a child
     * position among laid-out cells.
     */
    private fun chapterCell(sheet: VideoBottomSheetFragment, index: Int) =
        (sheet.childFragmentManager.findFragmentByTag("f0")!!.requireView() as RecyclerView).getChildAt(index)

    @Test
    fun sheetLoadsEveryChapterIntoTabsOfThirty() {
        startBackend()
        val sheet = openSheet(openPlayer(1))
        val view = sheet.requireView()
        assertEquals("逆袭人生 | 共65集", view.findViewById<TextView>(R.id.chapterInfo).text.toString())
        val tabs = view.findViewById<TabLayout>(R.id.tabLayout)
        // 65 chapters in tabs of thirty give 1-30, 31-60 and a last, partial tab of 61-65.
        assertEquals(listOf("1-30", "31-60", "61-65"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val bottomSheet = sheet.dialog!!.window!!.findViewById<View>(R.id.design_bottom_sheet)
        // The sheet's height is fixed at three fifths of the screen height in integer pixels, so
        // 2000 px gives 1200.
        assertEquals(Resources.getSystem().displayMetrics.heightPixels * 3 / 5, bottomSheet.layoutParams.height)
    }

    @Test
    fun followAreaFollowsSignedInAndLogsInSignedOut() {
        val backend = startBackend()
        val signedOut = openPlayer(2)
        openSheet(signedOut).requireView().findViewById<View>(R.id.followLayout).performClick()
        // Signed out, the follow area starts LoginActivity instead of asking the backend.
        assertEquals(LoginActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component!!.className)

        signIn()
        val follow = openSheet(openPlayer(2)).requireView().findViewById<View>(R.id.followLayout)
        follow.performClick()
        settle()
        // Once followed, the area turns INVISIBLE rather than GONE, and a new sheet for the same
        // video starts invisible too.
        assertEquals(View.INVISIBLE, follow.visibility)
        assertEquals(1, followedOnBackend(2))
        assertEquals(View.INVISIBLE, openSheet(openPlayer(2)).requireView().findViewById<View>(R.id.followLayout).visibility)

        val closed = openSheet(openPlayer(3))
        synchronized(backend) { // the backend answers once the sheet is closed
            closed.requireView().findViewById<View>(R.id.followLayout).performClick()
            closed.dismiss()
            shadowOf(Looper.getMainLooper()).idle()
        }
        settle()
        // The toast still shows and the backend still records the follow, although the sheet was
        // dismissed before the answer came.
        assertEquals("追剧成功" to 1, ShadowToast.getTextOfLatestToast() to followedOnBackend(3))
        signInElsewhere()
        val refused = openSheet(openPlayer(4)).requireView().findViewById<View>(R.id.followLayout)
        refused.performClick()
        settle()
        // After signInElsewhere the follow is refused, so the area stays visible.
        assertEquals(View.VISIBLE, refused.visibility)
    }

    @Test
    fun watchableChapterMovesThePlayerAndALockedOneIsBoughtThere() {
        startBackend()
        signInWithCoins()
        val activity = openPlayer(1)
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        val sheet = openSheet(activity)
        chapterCell(sheet, 3).performClick()
        settle()
        // Cell 3 can be watched, so the pager moves straight to index 3 and the sheet closes.
        assertEquals(3, pager.currentItem)
        assertFalse(sheet.isAdded)

        val buying = openPlayer(1)
        val buyingSheet = openSheet(buying)
        chapterCell(buyingSheet, 6).performClick()
        settle()
        // Cell 6 is locked, so the pay dialog opens on the activity itself rather than inside the
        // sheet.
        val dialog = buying.supportFragmentManager.fragments.filterIsInstance<VideoPayDialog>().single()
        dialog.requireView().findViewById<View>(R.id.coinPayButton).performClick()
        settle()
        // The pager only moves to index 6, and the sheet only closes, after the coin payment
        // succeeds.
        assertEquals(6, buying.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertFalse(buyingSheet.isAdded)
    }
}
