/*
 * Data shapes that Gson parses the backend's JSON into, plus a helper that opens a channel's
 * video.
 */
package com.flower.playlet.entity

import android.app.Activity
import com.flower.playlet.ui.VideoPlayerActivity

/** A video; is_videoshelf 1 when the user follows it, is_auto 1 when its chapters are bought automatically. */
data class VideoInfo(val id: Int, val name: String, val thumb: String, val is_videoshelf: Int, var is_auto: Int)

data class VideoHomeBannerInfo(val title: String, val thumb: String?, val video_id: Int)

/** The floating channel entry of the home square. */
data class HomeChannelInfo(val thumb: String?, val video_id: Int) {
    /**
     * Opens the player with the id only, so the title and thumb extras are null.
     */
    fun jump(activity: Activity) = VideoPlayerActivity.start(activity, video_id)
}

/** One day's sign-in reward. */
data class SignInfo(val coins: Int)

/** The seven days' rewards (empty once today is signed in) and the days signed so far. */
class SignInStatus(val sign_days: Int) : ItemList<SignInfo>()

class SimpleReturn(val status: String, val desc: String?)
