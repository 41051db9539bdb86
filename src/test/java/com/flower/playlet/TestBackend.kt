/*
 * Robolectric test helpers that run the app against a local BackendServer. startBackend binds a
 * free port and writes its URL to the api.base system property, so tests call it before anything
 * sends a request. The other helpers either drive screens (sign-in, player) or call Api directly.
 * Each one ends with settle, so background requests and the callbacks they post to the main thread
 * have run before the test checks state.
 */
package com.flower.playlet

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in on a free port of 127.0.0.1 and points the app's client at it. */
fun startBackend() = BackendServer(0).also { System.setProperty("api.base", "http://127.0.0.1:${it.port}/") }

/** Lets every pending request (and list diff) finish and runs what they post to the main thread. */
fun settle() = repeat(8) {
    // Waiting on an empty task lets Api.executor work through what was queued before it. The eight
    // rounds with a 20 ms pause cover requests that a callback queues in turn.
    Api.executor.submit {}.get()
    Thread.sleep(20)
    // Runs what the finished requests posted to the main looper, and those tasks may start further
    // requests.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The texts of the shown TextViews under view. */
fun texts(view: View): List<String> = when {
    // isShown is false when the view or any ancestor is not visible, so hidden subtrees add
    // nothing.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    // Walks depth-first in child order, so the list follows layout order.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Signs the backend's account in as a user would, through the sign-in screen. */
fun signIn() {
    val login = org.robolectric.Robolectric.buildActivity(com.flower.playlet.ui.LoginActivity::class.java).setup().get()
    // Clicks the root of the activity's content view.
    login.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
    settle()
}

/** Starts the player screen for a video of the backend stand-in, at chapterId when it is given. */
fun playerController(videoId: Int, chapterId: Int = 0): org.robolectric.android.controller.ActivityController<com.flower.playlet.ui.VideoPlayerActivity> {
    val context = org.robolectric.RuntimeEnvironment.getApplication()
    val intent = android.content.Intent(context, com.flower.playlet.ui.VideoPlayerActivity::class.java).putExtra("videoId", videoId).putExtra("chapterId", chapterId)
    // setup() takes the activity through create, start and resume, and makes it visible.
    return org.robolectric.Robolectric.buildActivity(com.flower.playlet.ui.VideoPlayerActivity::class.java, intent).setup()
}

/** Opens the player screen and lets it load. */
fun openPlayer(videoId: Int, chapterId: Int = 0) = playerController(videoId, chapterId).get().also { settle() }

/** Signs the same account in elsewhere, so the backend refuses this session's requests from now on. */
fun signInElsewhere() {
    // The server issues a new token on every login and accepts only the latest one, so the token
    // this session holds stops matching.
    Api(Unit).login { _, _ -> }
    settle()
}

/** Whether the progress dialog that the screens share is showing. */
fun progressShowing() = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.ProgressDialog).isShowing

/** Signs in and earns the first day's 20 coins through the daily sign-in. */
fun signInWithCoins() {
    signIn()
    // On the first day this adds rewards[0 % 7] = 20 coins. A second call on the same date gets a
    // fail answer and no coins.
    Api(Unit).signIn { _, _ -> }
    settle()
    user.UserSession.refresh()
    settle()
}

/** The chapter page at index of the player screen, once it exists. */
fun page(activity: com.flower.playlet.ui.VideoPlayerActivity, index: Int) = activity.supportFragmentManager.fragments
    .first { it is app.autopay.videolist.VideoPlayerFragment }.childFragmentManager
    .findFragmentByTag("f$index") as app.autopay.videolist.VideoPlayerFragment2

/** The source that the page's player was built on, or null with no player. */
fun playerSource(page: app.autopay.videolist.VideoPlayerFragment2) = app.autopay.videolist.VideoPlayerFragment2::class.java
    .getDeclaredField("player").apply { isAccessible = true }.get(page)
    ?.let { (it as androidx.media3.exoplayer.ExoPlayer).currentMediaItem!!.localConfiguration!!.uri.path }

/** 1 when the backend has the video followed, else 0. */
fun followedOnBackend(videoId: Int): Int {
    // Stays -1 if the callback has not run by the end of settle.
    var followed = -1
    // The server reports 0 unless the request carries its current token, even for a followed
    // video.
    Api(Unit).loadDetail(videoId) { _, video -> followed = video.is_videoshelf }
    settle()
    return followed
}
