/*
 * Tests one chapter page of the player screen. It covers a free chapter's player and play tap, and
 * progress updates surviving pause and resume. It also covers a screen that goes away before its
 * chapter arrives, following from the page, the follow-and-leave sheet shown on back, and a locked
 * chapter that opens the pay dialog or is paid through auto-pay.
 */
package com.flower.playlet

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import app.autopay.videolist.VideoPayDialog
import com.flower.playlet.entity.AutoPayVideoChapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChapterPageTest {
    @Test
    fun freeChapterBuildsThePlayerAndATapPlays() {
        startBackend()
        val player = playerController(3).also { settle() }
        val page = page(player.get(), 0)
        assertEquals("/media/3/1.mp4", playerSource(page))
        page.requireView().findViewById<View>(R.id.playerView).performClick()
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.playIcon).visibility)
        // Leaving and coming back keeps the progress running
        player.pause().stop()
        // The position text is cleared so that only an update after resume can make it non-empty
        // again.
        val position = page.requireView().findViewById<TextView>(R.id.positionText).apply { text = "" }
        player.restart().resume()
        // Two seconds of looper time let the progress updates run after the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(position.text.isNotEmpty())
    }

    @Test
    fun leavingBeforeTheChapterArrivesBuildsNoPlayer() {
        val backend = startBackend()
        val player = playerController(3)
        Api.executor.submit {}.get()
        val page = synchronized(backend) { // the backend answers once the screen is gone
            repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
            // The page is fetched, and the controller taken through pause, stop and destroy, while
            // the backend's monitor is held. The chapter's answer can therefore only arrive after
            // the screen is gone.
            page(player.get(), 0).also { player.pause().stop().destroy() }
        }
        settle()
        // Because the screen was destroyed first, the late answer must leave the page with no
        // player source.
        assertEquals(null, playerSource(page))
    }

    @Test
    fun favoriteAddsAndRemovesOnTheBackend() {
        startBackend()
        signIn()
        val view = page(openPlayer(2), 0).requireView()
        view.findViewById<View>(R.id.favoriteButton).performClick()
        settle()
        // Pairs the page's label with the backend's follow flag, so one assertion checks both the
        // followed and the unfollowed state.
        assertEquals("已追剧" to 1, view.findViewById<TextView>(R.id.payText).text.toString() to followedOnBackend(2))
        view.findViewById<View>(R.id.favoriteButton).performClick()
        settle()
        assertEquals("追剧" to 0, view.findViewById<TextView>(R.id.payText).text.toString() to followedOnBackend(2))
        // A third tap follows again, so the later tap after signInElsewhere would be an unfollow.
        view.findViewById<View>(R.id.favoriteButton).performClick()
        settle()
        signInElsewhere()
        view.findViewById<View>(R.id.favoriteButton).performClick()
        settle()
        // That refused unfollow leaves the followed label in place.
        assertEquals("已追剧", view.findViewById<TextView>(R.id.payText).text.toString())
        page(openPlayer(2), 0).requireView().findViewById<View>(R.id.favoriteButton).performClick()
        settle()
        // A tap on a fresh page after the elsewhere sign-in must not leave a progress indicator
        // showing.
        assertFalse(progressShowing())
    }

    @Test
    fun backOnANotFollowedVideoOffersToFollowAndLeave() {
        startBackend()
        signIn()
        val activity = openPlayer(2)
        page(activity, 0).requireView().findViewById<View>(R.id.backButton).performClick()
        val sheet = ShadowDialog.getLatestDialog() as AlertDialog
        // Taps row index 1, which ActionSheet reports as "1": follow the video and leave.
        sheet.listView.performItemClick(null, 1, 1)
        settle()
        assertEquals(1, followedOnBackend(2))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lockedChapterOpensThePayDialogOrIsPaidWithAutoPay() {
        startBackend()
        signInWithCoins()
        val activity = openPlayer(3)
        activity.findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
        settle()
        val dialog = page(activity, 2).childFragmentManager.fragments.single() as VideoPayDialog
        // A locked chapter's pay dialog cannot be dismissed by back or by an outside touch.
        assertFalse(dialog.isCancelable)

        // Stores auto-pay for video 3 only in the local table, and a second player for the video
        // then unlocks chapter 3 without a dialog.
        MyApplication.database.chapterDao().insert(AutoPayVideoChapter(3, 1))
        val auto = openPlayer(3)
        auto.findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
        settle()
        // Expects the toast announcing that coins unlocked the chapter automatically.
        assertEquals("已用金币自动解锁本集", ShadowToast.getTextOfLatestToast())
        assertEquals("/media/3/3.mp4", playerSource(page(auto, 2)))
        var bought = 0
        // Chapter id 3003 is read back from the backend, and is_buy 1 shows that the automatic
        // unlock recorded a purchase there.
        Api(Unit).loadChapter(3003) { bought = it.is_buy }
        settle()
        assertEquals(1, bought)
    }
}
