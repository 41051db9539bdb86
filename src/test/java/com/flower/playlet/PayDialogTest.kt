/*
 * Tests the pay dialog that a locked chapter opens on its page in the player screen. It covers
 * coin payment and the lower balance that follows, and the routes to recharge, VIP and login. It
 * also covers swapping between auto and single pay, with the choice stored locally and on the
 * backend, and the chapter-select button.
 */
package com.flower.playlet

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.autopay.videolist.VideoPayDialog
import com.flower.playlet.ui.LoginActivity
import com.flower.playlet.ui.RechargeActivity
import com.flower.playlet.ui.VIPActivity
import com.flower.playlet.ui.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import user.UserSession

@RunWith(RobolectricTestRunner::class)
class PayDialogTest {
    /** The pay dialog of video 3's third chapter (locked, 10 coins), opened by its page. */
    private fun openDialog(activity: VideoPlayerActivity): VideoPayDialog {
        // Moving the pager to index 2 creates the third page, which adds the dialog as its only
        // child fragment.
        activity.findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
        settle()
        return page(activity, 2).childFragmentManager.fragments.single() as VideoPayDialog
    }

    /**
     * Each call takes the next started activity, so two calls read two starts in order.
     */
    private fun started(activity: VideoPlayerActivity) = shadowOf(activity).nextStartedActivity.component!!.className

    @Test
    fun coinPayUnlocksTheChapterAndLowersTheBalance() {
        startBackend()
        signInWithCoins()
        val activity = openPlayer(3)
        val view = openDialog(activity).requireView()
        assertTrue(view.findViewById<TextView>(R.id.titleText).text.startsWith("契约婚姻"))
        // The coin label shows the user's 20 coins and the price label shows the chapter's 10 with
        // its unit.
        assertEquals("20" to "10金币", view.findViewById<TextView>(R.id.coinsText).text.toString() to view.findViewById<TextView>(R.id.priceText).text.toString())
        view.findViewById<View>(R.id.coinPayButton).performClick()
        settle()
        // 20 minus 10 leaves 10 in the stored user, so the payment also refreshed the session.
        assertEquals("10", UserSession.currentUser().coins)
        assertEquals("/media/3/3.mp4", playerSource(page(activity, 2)))
        // Index 3's page has its own pay dialog. Paying there after signInElsewhere must not leave
        // a progress indicator showing.
        signInElsewhere()
        (page(activity, 3).childFragmentManager.fragments.single() as VideoPayDialog).requireView().findViewById<View>(R.id.coinPayButton).performClick()
        settle()
        assertFalse(progressShowing())
    }

    @Test
    fun tooFewCoinsOpensRechargeVipOpensVipAndSignedOutBothLogIn() {
        startBackend()
        val signedOut = openPlayer(3)
        val outView = openDialog(signedOut).requireView()
        outView.findViewById<View>(R.id.coinPayButton).performClick()
        outView.findViewById<View>(R.id.vipButton).performClick()
        // Signed out, both the coin and the VIP buttons start LoginActivity, read here as two
        // starts in order.
        assertEquals(LoginActivity::class.java.name to LoginActivity::class.java.name, started(signedOut) to started(signedOut))

        signIn()
        val activity = openPlayer(3)
        val dialog = openDialog(activity)
        dialog.requireView().findViewById<View>(R.id.vipButton).performClick()
        assertEquals(VIPActivity::class.java.name, started(activity))
        dialog.requireView().findViewById<View>(R.id.coinPayButton).performClick()
        // Signed in without coins, coin pay opens RechargeActivity instead of paying, and the
        // dialog is then closed.
        assertEquals(RechargeActivity::class.java.name, started(activity))
        settle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun autoAndSinglePaySwapAndStoreTheChoice() {
        startBackend()
        signIn()
        val view = openDialog(openPlayer(3)).requireView()
        val auto = view.findViewById<View>(R.id.autoPayButton)
        val single = view.findViewById<View>(R.id.singlePayButton)
        // Reads the backend's auto-pay flag from the single item on page 1 of the auto-pay list.
        // -1 stays if no answer arrived.
        fun backend(): Int { var state = -1; Api(Unit).loadVideoList(1) { _, info -> state = info.items.single().is_auto }; settle(); return state }
        auto.performClick()
        settle()
        // Turning auto-pay on hides its button and shows single pay, and stores 1 both on the
        // backend and in video 3's local row.
        assertEquals(listOf(View.GONE, View.VISIBLE, 1, 1), listOf(auto.visibility, single.visibility, backend(), MyApplication.database.chapterDao().findId(3).isAuto))
        single.performClick()
        settle()
        // Single pay keeps the local row and sets it to 0, whereas switching off in the auto-pay
        // manager deletes the row.
        assertEquals(listOf(View.VISIBLE, View.GONE, 0, 0), listOf(auto.visibility, single.visibility, backend(), MyApplication.database.chapterDao().findId(3).isAuto))
    }

    @Test
    fun chapterSelectShowsTheBannersOnceThenGoesToTheLastWatched() {
        startBackend()
        val activity = openPlayer(3)
        val dialog = openDialog(activity)
        dialog.requireView().findViewById<View>(R.id.chapterSelectButton).performClick()
        // The first tap only shows an AppCompat dialog and leaves the pay dialog open.
        assertTrue(ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog)
        dialog.requireView().findViewById<View>(R.id.chapterSelectButton).performClick()
        settle()
        assertFalse(dialog.isAdded)
        // The second tap closes the pay dialog and goes to the last watched chapter, which is
        // index 0 for this fresh user.
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
    }
}
