/*
 * Tests the player screen's pager and header. It covers one page per chapter, reads that move a
 * video to the front of the rebo section, and reopening at the last watched chapter unless a start
 * chapter is given. It also covers the follow control when signed out, signed in and refused, and
 * the two ways of opening the chapter sheet.
 */
package com.flower.playlet

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.autopay.videolist.VideoBottomSheetFragment
import com.flower.playlet.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    @Test
    fun chaptersBecomePagesReadsAreReportedAndTheLastWatchedReopens() {
        startBackend()
        // Video 1 has 65 chapters, so the pager holds 65 pages.
        assertEquals(65, openPlayer(1).findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)

        openPlayer(3).findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        settle()
        var hot = 0
        Api(Unit).loadSection("rebo", 0, 1) { _, list -> hot = list.items.first().id }
        settle()
        // Viewing page 1 of video 3 reports the read, which puts video 3 first in the rebo
        // section.
        assertEquals(3, hot)
        // A new player for video 3 reopens at page 1, the last watched.
        assertEquals(1, openPlayer(3).findViewById<ViewPager2>(R.id.viewPager).currentItem)
        // A start chapter, even the first, wins over the last watched one
        val start = openPlayer(3, chapterId = 3001)
        assertEquals(0, start.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        // The header counts chapters from 1 out of video 3's 8.
        assertEquals("第1集 / 共8集", page(start, 0).requireView().findViewById<TextView>(R.id.chapterCountText).text.toString())
    }

    @Test
    fun followGoesToLoginSignedOutAndTogglesOnTheBackendSignedIn() {
        startBackend()
        val signedOut = openPlayer(2)
        signedOut.findViewById<View>(R.id.followLayout).performClick()
        // Signed out, the follow control starts LoginActivity instead of asking the backend.
        assertEquals(LoginActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component!!.className)

        signIn()
        val activity = openPlayer(2)
        val followText = activity.findViewById<TextView>(R.id.followText)
        activity.findViewById<View>(R.id.followLayout).performClick()
        settle()
        assertEquals("已追剧" to 1, followText.text.toString() to followedOnBackend(2))
        activity.findViewById<View>(R.id.followLayout).performClick()
        settle()
        assertEquals("追剧" to 0, followText.text.toString() to followedOnBackend(2))
    }

    @Test
    fun followStartsFromTheBackendAndARefusalChangesNothing() {
        startBackend()
        signIn()
        // Video 2 is followed on the backend before the screen opens, so the screen starts
        // followed and the first tap unfollows.
        Api(Unit).addFavorite(2) { _, _ -> }
        settle()
        val activity = openPlayer(2)
        val follow = activity.findViewById<View>(R.id.followLayout)
        follow.performClick()
        settle()
        assertEquals(0, followedOnBackend(2))
        follow.performClick()
        settle()
        signInElsewhere()
        follow.performClick()
        settle()
        // After signInElsewhere the unfollow is refused and the label stays on followed.
        assertEquals("已追剧", activity.findViewById<TextView>(R.id.followText).text.toString())
        openPlayer(2).findViewById<View>(R.id.followLayout).performClick()
        settle()
        // A fresh screen's follow tap after the elsewhere sign-in must not leave a progress
        // indicator showing.
        assertFalse(progressShowing())
    }

    @Test
    fun chapterButtonAndAPagesShowVideosOpenTheSheet() {
        startBackend()
        val activity = openPlayer(3)
        // A lambda, so that each call reads the sheet fragments attached at that moment.
        val sheets = { activity.supportFragmentManager.fragments.filterIsInstance<VideoBottomSheetFragment>() }
        activity.findViewById<View>(R.id.chapterBtLayout).performClick()
        settle()
        sheets().single().dismiss()
        Thread.sleep(2100) // the screen opens the sheet at most once per two seconds
        activity.findViewById<View>(R.id.showVideosButton).performClick()
        settle()
        // After the two-second gap, the page's showVideos button opens the sheet again, and
        // exactly one sheet is attached because the first was dismissed.
        assertEquals(1, sheets().size)
    }
}
