/*
 * Shows one chapter of a video as a page: it plays the chapter's source with ExoPlayer on a
 * texture view, gates playback behind a coin or pay-dialog unlock, and keeps a favorite flag in
 * step with the server and MMKV. onViewCreated reads the arguments, picks the chapter from the
 * shared list, wires the controls and starts three server requests: chapter source, video detail
 * and chapter count. onStart runs playCurrentChapter, which resumes the player, pays automatically
 * with coins, or shows VideoPayDialog, whose UnlockCallback reloads the chapter. While playing, a
 * main-looper handler redraws progress every second; onPause and onStop pause playback and stop
 * it, and onDestroy releases the player.
 */
package app.autopay.videolist

import adapter.ChapterAdapter
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.viewpager2.widget.ViewPager2
import com.flower.playlet.MyApplication
import com.flower.playlet.R
import com.flower.playlet.UserInfo
import com.flower.playlet.db.entity.VideoChapter
import com.flower.playlet.ui.LoginActivity
import com.flower.playlet.ui.VideoPlayerActivity
import databinding.FragmentVideoPageBinding
import dialog.ActionSheet
import org.greenrobot.eventbus.EventBus
import com.tencent.mmkv.MMKV
import user.UserSession
import util.EventMessage
import util.VideoScaleHelper

/**
 * The arguments must hold "position" and "videoId", because the requests started from
 * onViewCreated dereference videoId with !!. chapters is indexed by position, and pickedListener
 * is also used to move to the next page when playback ends.
 */
class VideoPlayerFragment2(
    private val chapters: ArrayList<VideoChapter>,
    private val pickedListener: ChapterAdapter.ChapterListener,
    private val payedListener: ChapterAdapter.BuyListener,
    private val playerViewClickListener: ChapterAdapter.Callback,
    private val viewPager: ViewPager2
) : Fragment() {
    /**
     * Inflated in onCreateView; every listener, callback and progressUpdater writes to it, so they
     * all assume the view exists.
     */
    lateinit var viewBinding: FragmentVideoPageBinding
    /**
     * Stays null until loadChapter receives a non-empty source path; all uses go through ?. so
     * taps and lifecycle calls before then do nothing.
     */
    private var player: ExoPlayer? = null
    /**
     * Passed to seekTo as the media item index when the player is built; savePlaybackState stores
     * currentMediaItemIndex here.
     */
    private var resumePosition: Int = 0
    /**
     * Passed to seekTo as the position inside that item; it starts at 0.
     */
    private var resumePositionMs: Long = 0

    /**
     * Set true by savePlaybackState and false by playCurrentChapter; while true, loadChapter
     * builds no player and late chapter responses are ignored.
     */
    private var paused: Boolean = false
    /**
     * Read from UserSession in onViewCreated; its id prefixes the MMKV favorite key.
     */
    private lateinit var userInfo: UserInfo
    /**
     * Index of this page's chapter in chapters; null when the arguments carry no "position".
     */
    private var position: Int? = null
    private var videoUrl: String? = null
    private var title: String? = null
    private var thumb: String? = null
    /**
     * True between onStart and onStop; decides whether a newly built player starts on its own.
     */
    private var isResumed = false
    /**
     * Kept so that a second pay dialog is not shown while one is already added or visible.
     */
    private var payDialog: VideoPayDialog? = null
    /**
     * Source path from the last loadChapter response; an empty value makes playCurrentChapter
     * fetch it again.
     */
    private var sourcePath: String? = null
    private var currentChapter: VideoChapter? = null
    private var videoId: Int? = null
    /**
     * Once true, playCurrentChapter asks the server whether the chapter can be watched instead of
     * trusting the cached isCanWatch in the list.
     */
    private var unlocked = false
    private var pendingFlag = false
    /**
     * Mirrors the server's favorite state; set by loadVideoDetail and the favorite button, and
     * read by the back button.
     */
    private var isFavorite: Boolean = false
    private var totalText = ""
    /**
     * Bound to the main looper so progressUpdater can touch views.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var durationText = "00:00"
    /**
     * Reposts itself every 1000 ms even when player is null; only cancelProgressUpdate stops the
     * chain.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            player?.let { player ->
                val duration = player.duration
                val currentPosition = player.currentPosition
                // Both bars scale position to their own max in Long arithmetic. For example, max
                // 1000, position 30000 ms, duration 120000 ms gives 1000*30000/120000 = 250.
                viewBinding.progressSeekBar.progress =
                    (viewBinding.progressSeekBar.max * currentPosition / duration).toInt()
                viewBinding.bottomSeekBar.progress =
                    (viewBinding.bottomSeekBar.max * currentPosition / duration).toInt()

                // Shown as current/total through the string resource, e.g. 65000 ms of 120000 ms
                // gives 01:05 and 02:00.
                val currentPositionText = formatTime(currentPosition)
                val formattedText =
                    String.format(
                        getString(R.string.tv_play_position_text),
                        currentPositionText,
                        formatTime(duration)
                    )
                viewBinding.positionText.text = formattedText
            }
            // Reposting at the end keeps a one-second cadence until removeCallbacks is called.
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Passed to VideoPayDialog; onUnlock sets unlocked and calls loadChapter, so the source is
     * fetched and the player built after payment.
     */
    interface UnlockCallback {
        fun onUnlock()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root itself.
        viewBinding = FragmentVideoPageBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * Only the total count is used from this response, and the counter is redrawn with it. Page 1
     * with size 10 keeps the request small.
     */
    private fun loadChapterList() {
        //加载集数
        (requireActivity() as VideoPlayerActivity).api().loadChapters(
            videoId!!,
            1,
            1,
            10
        ) { _, ret ->
            totalText = ret.total.toString()
            if (isAdded) showChapterCount()
        }
    }

    /**
     * Tag "0" leaves the player. Tag "1" adds the video to favorites, caches the flag in MMKV and
     * then leaves, but only on a "success" status; otherwise the page stays open. A logged-out
     * user is sent to LoginActivity instead.
     */
    private fun showLeaveChoices() {
        ActionSheet.show(requireView()) { tag ->
            if (tag == "0") {
                requireActivity().finish()
            } else if (tag == "1") {
                if (UserSession.isLoggedIn()) {
                    (requireActivity() as VideoPlayerActivity).api().addFavorite(
                        videoId!!,
                        0
                    ) { _, ret ->
                        val status = ret.status
                        if (status == "success") {
                            MMKV.defaultMMKV().encode(
                                "${userInfo.getId()}zhuiju${videoId}", true
                            )
                            requireActivity().finish()
                        }
                    }
                } else {
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 只在包含 position 时读取全部参数
        arguments?.takeIf { it.containsKey("position") }?.let {
            position = it.getInt("position")
            videoUrl = it.getString("video_url")
            title = it.getString("title")
            thumb = it.getString("thumb")
            videoId = it.getInt("videoId")

            // chapters[index] throws if position is outside the list, so the caller must pass a
            // valid index.
            position?.let { index ->
                currentChapter = chapters[index]
            }
        }

        userInfo = UserSession.currentUser()

        viewBinding.titleText.text = title

        // A tap toggles playback: pausing shows the play icon and the prev, favorite and next
        // buttons; playing hides them (INVISIBLE keeps their layout space) and restarts the
        // progress timer.
        viewBinding.playerView.setOnClickListener {
            player?.let { player ->
                if (player.isPlaying) {
                    viewBinding.playIcon.visibility = View.VISIBLE
                    // 暂停功能
                    viewBinding.prevButton.visibility = View.VISIBLE
                    viewBinding.favoriteButton.visibility = View.VISIBLE
                    viewBinding.nextButton.visibility = View.VISIBLE
                    player.pause();
                    cancelProgressUpdate()
                } else {
                    // 播放功能
                    viewBinding.playIcon.visibility = View.GONE
                    viewBinding.prevButton.visibility = View.INVISIBLE
                    viewBinding.favoriteButton.visibility = View.INVISIBLE
                    viewBinding.nextButton.visibility = View.INVISIBLE
                    player.play()
                    scheduleProgressUpdate()
                }
            }
        }

        // Starts the asynchronous source request; the player appears only when its response
        // arrives, so taps before then have no effect.
        loadChapter()

        viewBinding.progressSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Only user drags seek. Progress maps back to milliseconds, e.g. 250 of max 1000 with
            // duration 120000 ms seeks to 30000 ms.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    player?.let {
                        viewBinding.positionText.visibility = (View.VISIBLE)
                        val duration = it.duration
                        val position = progress * duration / seekBar.max
                        it.seekTo(position)
                    }
                }
            }

            // The bar and its thumb appear only while dragging; onStopTrackingTouch hides them
            // again with alpha 0.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                viewBinding.progressSeekBar.thumb.setVisible(true, false)  // 显示大滑块
                viewBinding.progressSeekBar.alpha = 1f
                viewBinding.positionText.visibility = (View.VISIBLE)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewBinding.progressSeekBar.thumb.setVisible(false, false)  // 隐藏大滑块
                viewBinding.progressSeekBar.alpha = 0f
            }
        })

        // The bottom bar's handlers are empty, so it only displays the value progressUpdater sets.
        viewBinding.bottomSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Detail and chapter count load in parallel with the source request; their callbacks write
        // the views when they arrive.
        loadVideoDetail()
        loadChapterList()

        // If the video is not yet a favorite, leaving first offers the add-to-favorites sheet.
        viewBinding.backButton.setOnClickListener {
            if (!isFavorite) {
                showLeaveChoices()
            } else requireActivity().finish()
        }
        // Requires login. The progress dialog stays up until the server answers, and the MMKV key
        // for this user and video is written to match the server result.
        viewBinding.favoriteButton.setOnClickListener {
            if (UserSession.isLoggedIn()) {
                MyApplication.instance.appViewModel.showProgressDialog.value = true
                if (isFavorite) {
                    (requireActivity() as VideoPlayerActivity).api().cancelFavorite(
                        videoId.toString()
                    ) { ret ->
                        MyApplication.instance.appViewModel.showProgressDialog.value = false
                        // A failed cancel leaves isFavorite, the icon and the text unchanged.
                        if (ret.status != "success") return@cancelFavorite
                        viewBinding.payText.setText(getString(R.string.tv_favorite))
                        viewBinding.favoriteIcon.setImageResource(R.drawable.ic_favorite_normal);
                        MMKV.defaultMMKV().encode(
                            "${userInfo.getId()}zhuiju${videoId}", false
                        )
                        isFavorite = false
                    }
                } else {
                    (requireActivity() as VideoPlayerActivity).api().addFavorite(
                        videoId!!
                    ) { _, ret ->
                        MyApplication.instance.appViewModel.showProgressDialog.value = false
                        // On a failed add the normal icon and text are shown again, and isFavorite
                        // stays false.
                        if (ret.status == "success") {
                            MMKV.defaultMMKV().encode(
                                "${userInfo.getId()}zhuiju${videoId}", true
                            )
                            isFavorite = true
                            viewBinding.favoriteIcon.setImageResource(R.drawable.ic_favorite_active);
                            viewBinding.payText.setText(getString(R.string.tv_favorited))
                        } else {
                            viewBinding.favoriteIcon.setImageResource(R.drawable.ic_favorite_normal);
                            viewBinding.payText.setText(getString(R.string.tv_favorite))
                        }
                    }
                }
            } else {
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
            }
        }

        // Whatever subscribes to the default EventBus for "showVideos" opens the chapter list.
        viewBinding.showVideosButton.setOnClickListener {
            EventBus.getDefault().post(EventMessage("showVideos"))
        }
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * isResumed is set before playback starts, so a player built from a later response plays at
     * once.
     */
    override fun onStart() {
        isResumed = true
        super.onStart()
        // Draws the counter again with whatever totalText holds now, which may still be empty.
        showChapterCount()
        playCurrentChapter()
    }

    private fun showChapterCount() {
        // The counter is 1-based: index 0 shows as 1. totalText is empty until loadChapterList's
        // response has arrived, which redraws the counter.
        viewBinding.chapterCountText.text =
            String.format(getString(R.string.tv_chapter_count_text), position?.plus(1), totalText)
    }

    /**
     * Pausing also stops the progress timer, so views are not written while the page is in the
     * background.
     */
    override fun onPause() {
        super.onPause()
        player?.let {
            it.pause()
            cancelProgressUpdate()
        }
    }

    override fun onStop() {
        // Cleared first, so a player built from a response that arrives after onStop stays
        // prepared but does not play.
        isResumed = false
        super.onStop()
        player?.let {
            it.pause()
            cancelProgressUpdate()
        }
    }

    /**
     * is_videoshelf == 1 marks the video as a favorite. The flag is cached in MMKV only for a
     * logged-in user, while isFavorite and the icon are set either way.
     */
    private fun loadVideoDetail() {
        (requireActivity() as VideoPlayerActivity).api().loadDetail(videoId!!) { _, video ->
            thumb = video.thumb
            title = video.name
            viewBinding.titleText.text = title
            if (video.is_videoshelf == 1) {
                if (userInfo.isLogin) {
                    MMKV.defaultMMKV().encode(
                        "${userInfo.getId()}zhuiju${videoId}",
                        true
                    )
                }
                isFavorite = true
                viewBinding.favoriteIcon.setImageResource(R.drawable.ic_favorite_active);
            } else {
                if (userInfo.isLogin) {
                    MMKV.defaultMMKV().encode(
                        "${userInfo.getId()}zhuiju${videoId}",
                        false
                    )
                }
                isFavorite = false
                viewBinding.favoriteIcon.setImageResource(R.drawable.ic_favorite_normal);
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player and sets paused so in-flight responses do not build a new one; then
        // the timer is stopped.
        savePlaybackState()
        cancelProgressUpdate()
    }

    private fun loadChapter() {
        currentChapter?.let { chapter ->
            (requireActivity() as VideoPlayerActivity).api()
                .loadChapter(chapter.id) { ret ->
                    sourcePath = ret.source_path
                    // The player is built only once per fragment, the first time a non-empty
                    // source path arrives before onDestroy. Later calls, such as those after an
                    // unlock, leave the existing player and its listener in place.
                    if (!sourcePath.isNullOrEmpty() && player == null && !paused) {
                        // seekTo takes the media item index and the millisecond offset, both
                        // restored from the saved fields.
                        player = ExoPlayer.Builder(requireContext()).build().apply {
                            setMediaItem(MediaItem.fromUri(sourcePath.toString()))
                            seekTo(resumePosition, resumePositionMs)
                            // playWhenReady follows isResumed, so a response that arrives while
                            // the page is stopped prepares without playing.
                            playWhenReady = isResumed  // 从保存状态恢复
                            prepare()
                        }
                        player?.setVideoTextureView(viewBinding.playerView)

                        player?.addListener(object : Player.Listener {
                            // The parameter carries the isPlaying value; the play icon is hidden
                            // exactly while playback runs.
                            override fun onIsPlayingChanged(playWhenReady: Boolean) {
                                super.onIsPlayingChanged(playWhenReady)
                                if (playWhenReady) {
                                    viewBinding.playIcon.visibility = (View.GONE)
                                } else {
                                    viewBinding.playIcon.visibility = (View.VISIBLE)
                                }
                            }

                            override fun onPlaybackStateChanged(playbackState: Int) {
                                super.onPlaybackStateChanged(playbackState)
                                when (playbackState) {
                                    // At the end the player rewinds and, unless this is the last
                                    // chapter, asks the listener for the next page. For example,
                                    // position 3 of 5 chapters gives 3 < 4, so onPageSelected(4,
                                    // id) is called.
                                    Player.STATE_ENDED -> {
                                        cancelProgressUpdate()
                                        player?.seekTo(0)
                                        position?.let {
                                            if (it < chapters.size - 1) {
                                                pickedListener.onPageSelected(
                                                    it + 1,
                                                    chapter.id
                                                )
                                            }
                                        }
                                    }

                                    // Starts the timer, hides the loader and fits the video into
                                    // the screen with a matrix built from the display size, the
                                    // video size and the display rotation.
                                    Player.STATE_READY -> {
                                        scheduleProgressUpdate()
                                        viewBinding.loadingView.visibility = (View.GONE)
                                        player?.videoFormat?.let { format ->
                                            val angle = VideoScaleHelper.displayRotation()
                                            val matrix = VideoScaleHelper.computeMatrix(
                                                resources.displayMetrics.widthPixels,
                                                resources.displayMetrics.heightPixels,
                                                format.width,
                                                format.height,
                                                angle
                                            )
                                            viewBinding.playerView.setTransform(matrix)
                                        }
                                        viewBinding.playerView.visibility = (View.VISIBLE)
                                    }

                                    // Lets the screen turn off once the player is idle.
                                    Player.STATE_IDLE -> {
                                        // 停止状态
                                        viewBinding.playerView.keepScreenOn = false
                                    }

                                    // Shows the loader and applies the same matrix, so a video
                                    // whose format is already known is fitted even before READY.
                                    Player.STATE_BUFFERING -> {
                                        // 缓冲状态
                                        viewBinding.loadingView.visibility = (View.VISIBLE)
                                        player?.videoFormat?.let { format ->
                                            val angle = VideoScaleHelper.displayRotation()
                                            val matrix = VideoScaleHelper.computeMatrix(
                                                resources.displayMetrics.widthPixels,
                                                resources.displayMetrics.heightPixels,
                                                format.width,
                                                format.height,
                                                angle
                                            )
                                            viewBinding.playerView.setTransform(matrix)
                                        }
                                        viewBinding.playerView.visibility = (View.VISIBLE)
                                    }
                                }
                            }
                        })
                    }
                }
        }
    }

    /**
     * Clears paused and shows the loader first. After an unlock it asks the server whether the
     * chapter can be watched; otherwise it uses the cached isCanWatch and may pay automatically or
     * show the pay dialog.
     */
    fun playCurrentChapter() {
        paused = false
        viewBinding.loadingView.visibility = (View.VISIBLE)
        val userInfo = UserSession.currentUser()
        currentChapter?.let { chapter ->
            if (unlocked) {
                (requireActivity() as VideoPlayerActivity).api()
                    .loadChapter(chapter.id) { ret ->
                        if (!paused) {
                            if (!ret.isCanWatch) {
                                // The check keeps repeated onStart calls from stacking dialogs.
                                if (payDialog?.isAdded != true && payDialog?.isVisible != true) {
                                    payDialog = VideoPayDialog(
                                        chapter,
                                        pickedListener,
                                        payedListener,
                                        position?.minus(1),
                                        position,
                                        true,
                                        object : UnlockCallback {
                                            override fun onUnlock() {
                                                unlocked = true
                                                loadChapter()
                                            }
                                        },
                                        false
                                    )
                                    // Not cancelable, so the user can only leave it through the
                                    // dialog's own actions.
                                    payDialog?.isCancelable = false
                                    payDialog?.show(
                                        childFragmentManager,
                                        null
                                    )
                                }
                            } else {
                                // The existing player resumes; if none exists yet, nothing happens
                                // here and loadChapter from the unlock builds it.
                                player?.let {
                                    if (!it.isPlaying) {
                                        it.playWhenReady = true  // 立即开始播放，因为之前暂停状态了
                                        if (it.isLoading) {
                                            viewBinding.loadingView.visibility = (View.VISIBLE)
                                        }
                                        if (it.isPlaying) {
                                            viewBinding.loadingView.visibility = (View.GONE)
                                        }
                                        scheduleProgressUpdate()
                                    }
                                }
                            }
                        }
                    }
            } else {
                if (!paused) {
                    // Uses the isCanWatch flag cached in the chapter list, not a fresh server
                    // value.
                    if (!chapter.isCanWatch) {
                        val videoModel =
                            MyApplication.database.chapterDao().findId(chapter.video_id)
                        // Auto-unlock needs the video's stored isAuto set to 1 and more coins than
                        // the chapter costs. For example, 100 coins against a cost of 30 pays at
                        // once, while 30 against 30 shows the dialog.
                        if (videoModel?.isAuto == 1 && userInfo.getCoins()
                                .toInt() > chapter.coins
                        ) {
                            //用金币自动解锁
                            //弹出解锁提醒
                            //调用解锁函数
                            //播放视频
                            (requireActivity() as VideoPlayerActivity).showUnlockTip()
                            (requireActivity() as VideoPlayerActivity).api()
                                .payWithCoins(chapter.id) { _, _ ->
                                    MyApplication.instance.appViewModel.showProgressDialog.value =
                                        false
                                    // After the payment callback the local cache is cleared, the
                                    // chapter is marked unlocked and the source is loaded,
                                    // whatever the callback's values were.
                                    MyApplication.database.clearCache()
                                    unlocked = true
                                    loadChapter()
                                }
                        } else {
                            if (payDialog?.isAdded != true && payDialog?.isVisible != true) {
                                payDialog = VideoPayDialog(
                                    chapter,
                                    pickedListener,
                                    payedListener,
                                    position?.minus(1),
                                    position,
                                    true,
                                    object : UnlockCallback {
                                        override fun onUnlock() {
                                            unlocked = true
                                            loadChapter()
                                        }
                                    },
                                    false
                                )
                                payDialog?.isCancelable = false
                                payDialog?.show(childFragmentManager, null)
                            }
                        }
                    } else {
                        // A known source path means a player may already exist and only needs
                        // resuming; otherwise loadChapter fetches the path and builds it.
                        if (!sourcePath.isNullOrEmpty()) {
                            player?.let {
                                if (!it.isPlaying) {
                                    it.playWhenReady = true  // 立即开始播放，因为之前暂停状态了
                                    if (it.isLoading) {
                                        viewBinding.loadingView.visibility = (View.VISIBLE)
                                    }

                                    if (it.isPlaying) {
                                        viewBinding.loadingView.visibility = (View.GONE)
                                    }
                                    scheduleProgressUpdate()
                                }
                            }
                        } else {
                            loadChapter()
                        }
                    }
                }
            }
        }
    }

    // 保存播放状态并释放播放器
    private fun savePlaybackState() {
        // Set before release so loadChapter and the chapter responses stop acting on this
        // fragment.
        paused = true
        player?.let {
            // Only the media item index is kept, not the position inside it.
            resumePosition = it.currentMediaItemIndex
            it.pause()
            it.release()
            cancelProgressUpdate()
        }
    }

    private fun scheduleProgressUpdate() {
        // The first tick comes one second after the call, not at once.
        handler.postDelayed(progressUpdater, 1000)
    }

    private fun cancelProgressUpdate() {
        handler.removeCallbacks(progressUpdater)
    }

    /**
     * Truncates to whole seconds, e.g. 125999 ms gives 125 s and then "02:05"; minutes are not
     * wrapped into hours.
     */
    private fun formatTime(time: Long): String {
        val seconds = time / 1000
        val minutes = (seconds / 60).toInt()
        val remainingSeconds = (seconds % 60).toInt()
        return String.format("%02d:%02d", minutes, remainingSeconds)
    }
}
