/*
 * Sends every backend call through get. The URL and token are fixed on the calling thread, the
 * request and JSON parsing run on a shared single-thread executor, and done is posted back to the
 * main looper. Typed helpers only build a path and a result type; list first wraps the item class
 * as ItemList<T>. Callers that do not need the owner get wrapper lambdas that drop it.
 */
package com.flower.playlet

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.baselib.network.protocol.BaseListInfo
import com.flower.playlet.db.entity.VideoChapter
import com.flower.playlet.entity.HomeChannelInfo
import com.flower.playlet.entity.ItemList
import com.flower.playlet.entity.SignInStatus
import com.flower.playlet.entity.SignInfo
import com.flower.playlet.entity.SimpleReturn
import com.flower.playlet.entity.VideoHomeBannerInfo
import com.flower.playlet.entity.VideoInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import user.UserSession
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The app's client of its backend. Each request goes over HTTP to the base URL of the setting api_base_url
 * (the system property api.base overrides it) with the signed-in user's token, and its JSON answer is handed,
 * on the main thread, to the caller's lambda together with this client's owner.
 */
class Api<O>(private val owner: O) {

    fun loadChapters(videoId: Int?, page: Int, type: Int, size: Int, done: (O, BaseListInfo) -> Unit) =
        get("video/chapters?video_id=$videoId&page=$page&type=$type&size=$size", BaseListInfo::class.java, done)

    fun loadChapter(chapterId: Int, done: (VideoChapter) -> Unit) =
        get("video/chapter?chapter_id=$chapterId", VideoChapter::class.java) { _, chapter: VideoChapter -> done(chapter) }

    fun loadDetail(videoId: Int, done: (O, VideoInfo) -> Unit) = get("video/detail?video_id=$videoId", VideoInfo::class.java, done)

    /**
     * type defaults to 0 and is sent as given.
     */
    fun addFavorite(videoId: Int, type: Int = 0, done: (O, SimpleReturn) -> Unit) =
        get("video/follow?video_id=$videoId&type=$type", SimpleReturn::class.java, done)

    fun cancelFavorite(videoId: String, done: (SimpleReturn) -> Unit) =
        get("video/unfollow?video_id=$videoId", SimpleReturn::class.java) { _, ret: SimpleReturn -> done(ret) }

    /**
     * The answer is parsed and dropped; nothing is called back.
     */
    fun reportRead(sysId: String, chapterId: Int) =
        get("video/read?sys_id=$sysId&chapter_id=$chapterId", SimpleReturn::class.java) { _, _: SimpleReturn -> }

    fun payWithCoins(chapterId: Int, done: (O, SimpleReturn) -> Unit) =
        get("chapter/pay?chapter_id=$chapterId", SimpleReturn::class.java, done)

    /** Stores the video's auto-pay choice: 1 buys its locked chapters automatically, any other value does not. */
    fun updateChapter(videoId: Int, state: Int, done: (SimpleReturn) -> Unit) =
        get("video/autopay?video_id=$videoId&state=$state", SimpleReturn::class.java) { _, ret: SimpleReturn -> done(ret) }

    /** The signed-in user's videos that have an auto-pay choice. */
    fun loadVideoList(page: Int, done: (O, ItemList<VideoInfo>) -> Unit) = list("video/autopay/list?page=$page", VideoInfo::class.java, done)

    fun loadBanners(done: (O, ItemList<VideoHomeBannerInfo>) -> Unit) = list("home/banners", VideoHomeBannerInfo::class.java, done)

    fun loadChannels(done: (O, ItemList<HomeChannelInfo>) -> Unit) = list("home/channels", HomeChannelInfo::class.java, done)

    /** A section of the home square: jingxuan, rebo or youxuan (paged). */
    fun loadSection(section: String, type: Int, page: Int, done: (O, ItemList<VideoInfo>) -> Unit) =
        list("home/$section?type=$type&page=$page", VideoInfo::class.java, done)

    fun loadSignInStatus(done: (O, SignInStatus) -> Unit) = get("sign/status", SignInStatus::class.java, done)

    fun signIn(done: (O, SimpleReturn) -> Unit) = get("sign/in", SimpleReturn::class.java, done)

    fun loadUserInfo(done: (O, UserInfo) -> Unit) = get("user/info", UserInfo::class.java, done)

    fun login(done: (O, UserInfo) -> Unit) = get("login", UserInfo::class.java, done)

    private fun <T> list(path: String, item: Class<T>, done: (O, ItemList<T>) -> Unit) =
        get(path, TypeToken.getParameterized(ItemList::class.java, item).type, done)

    private fun <T> get(path: String, type: Type, done: (O, T) -> Unit) {
        // The system property is checked on every request, so setting it takes effect from the
        // next call.
        val url = URL((System.getProperty("api.base") ?: MyApplication.instance.getString(R.string.api_base_url)) + path)
        // The token is the one in UserSession when the call is made, not when it runs; without
        // one, the header is left out.
        val token = UserSession.currentUser().token
        // Every request queues behind earlier ones from all clients, so one slow answer delays
        // every later call.
        executor.execute {
            try {
                val connection = url.openConnection() as HttpURLConnection
                token?.let { connection.setRequestProperty("token", it) }
                val result: T = connection.inputStream.reader().use { gson.fromJson(it, type) }
                // done runs on the main thread, where views and LiveData.value may be touched.
                main.post { done(owner, result) }
            } catch (e: IOException) {
                Log.w("Api", "$path failed", e)
            }
        }
    }

    companion object {
        /**
         * One Gson and one Handler serve all clients.
         */
        private val gson = Gson()
        private val main = Handler(Looper.getMainLooper())
        /** One thread: requests are answered in the order they were made. */
        internal val executor = Executors.newSingleThreadExecutor()
    }
}
