package app.autopay.videolist

import user.UserSession
import adapter.ChapterAdapter
import databinding.FragmentVideoPlayerBinding
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.flower.playlet.MyApplication
import com.flower.playlet.R
import com.flower.playlet.UserInfo
import com.flower.playlet.db.entity.VideoChapter
import com.flower.playlet.ui.LoginActivity
import com.flower.playlet.ui.VideoPlayerActivity
import com.tencent.mmkv.MMKV
import util.EventMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment that plays one video's chapters in a ViewPager2, one page per chapter, through
 * ChapterAdapter. It must be hosted by VideoPlayerActivity, because every network call casts
 * requireActivity() to it and goes through api(). The follow flag is kept in MMKV under the user
 * id, "zhuiju" and videoId. Watch progress is saved each time a page is selected.
 */
class VideoPlayerFragment : Fragment() {

    /**
     * Page number passed to the chapter requests; nothing in this class changes it from 1.
     */
    private var pageNum = 1

    private lateinit var viewPager: ViewPager2
    /**
     * Both ids come from the arguments in onViewCreated. A chapterId of 0 means no start chapter
     * was requested.
     */
    private var videoId = 0
    private var chapterId = 0

    /**
     * Time of the last chapter sheet shown, in milliseconds. Both sheet openers share it, so a
     * second request within 2000 ms of the last show is ignored.
     */
    private var lastDialogTime: Long = 0

    private lateinit var adapter: ChapterAdapter

    private lateinit var viewBinding:FragmentVideoPlayerBinding

    private lateinit var userInfo: UserInfo
    /**
     * Mirrors the stored follow flag. It is re-read in onViewCreated and onResume and written by
     * onFollowClicked and loadVideoDetail, and it decides whether a follow tap cancels or adds.
     */
    private  var isFollowing:Boolean=false
    /**
     * Shared chapter list indexed by pager position. loadChapters fills it and copies it into
     * adapter.items, and every chapter sheet gets this same list.
     */
    private val chapters = ArrayList<VideoChapter>()

    /**
     * Most recent sheet, kept so a buy callback can dismiss it.
     */
    private var chapterSheet: VideoBottomSheetFragment?=null

    /**
     * One-based episode number, where 0 means none. Selecting position 4 sets it to 5;
     * loadChapters overwrites it with the stored progress.
     */
    private var lastChapterNum=0

    /**
     * Thumb and title start from the arguments and are replaced by loadVideoDetail, so sheets
     * built later get the server values.
     */
    private var thumb=""

    private var title=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding=FragmentVideoPlayerBinding.inflate(inflater,container,false)
        return viewBinding.root
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the user and the stored flag after a pause, so a login or follow change made
        // meanwhile updates isFollowing; the icon is not redrawn here.
        userInfo=UserSession.currentUser()
        val kv=MMKV.defaultMMKV()
        isFollowing=kv.decodeBool(userInfo.id.toString()+"zhuiju"+videoId,false)
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so "showVideos" events are handled
        // only while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when no arguments were set; the missing int keys read as 0.
        thumb=requireArguments().getString("thumb","")
        title=requireArguments().getString("title","")
        videoId = requireArguments().getInt("videoId")
        chapterId = requireArguments().getInt("chapterId")
        viewPager = view.findViewById(R.id.viewPager)
        // Keeps two pages on each side of the current one alive.
        viewPager.offscreenPageLimit=2
        userInfo=UserSession.currentUser()
        val kv=MMKV.defaultMMKV()
        isFollowing=kv.decodeBool(userInfo.id.toString()+"zhuiju"+videoId,false)
        view.findViewById<TextView>(R.id.titleText).setText(title)
        view.findViewById<ConstraintLayout>(R.id.backLayout).setOnClickListener(this@VideoPlayerFragment::onBackClicked)
        view.findViewById<ConstraintLayout>(R.id.chapterBtLayout).setOnClickListener(this@VideoPlayerFragment::showChapterSheet)
        // Adapter callbacks: a page request jumps without animation, and a buy marks the chapter
        // bought and redraws every page.
        adapter = ChapterAdapter(
            this,
            videoId,
            title,
            thumb,
            object : ChapterAdapter.ChapterListener {
                override fun onPageSelected(currentIndex: Int?, videoIndex: Int?) {
                    currentIndex?.let { viewPager.setCurrentItem(it, false) }
                }
            },
            object : ChapterAdapter.BuyListener {
                override fun onBuyResult(
                    position: Int,
                    needCloseBottomDialog: Boolean,
                ) {
                    // position indexes chapters, whose order matches adapter.items.
                    chapters[position].set_is_buy(1)
                    adapter.notifyDataSetChanged()
                }
            },
            object : ChapterAdapter.Callback {
                override fun onDismiss() {
                }
            },
            viewPager
        )
        viewPager.setAdapter(adapter)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Stored as one-based, e.g. position 0 gives episode 1.
                lastChapterNum=position+1
                if (chapters[position].isCanWatch){
                    // Progress is saved only for chapters the user can watch. Two keys are
                    // written: one with the episode number, and one with the chapter id that
                    // contains a space.
                    MMKV.defaultMMKV().encode(userInfo.id.toString()+videoId+"chapterNum",position+1)
                    MMKV.defaultMMKV().encode(
                        "${userInfo.id}${chapters[position].video_id} chapterId",
                        chapters[position].id
                    )
                }
                // The int under "sysId" (0 when absent) is sent as a string. The report is skipped
                // once the fragment is detached, since requireActivity would throw.
                val vidStr = MMKV.defaultMMKV().decodeInt("sysId", 0)
                if (isAdded) {
                    (requireActivity() as VideoPlayerActivity).api().reportRead(
                        vidStr.toString(),
                        chapters[position].id
                    )
                }
                // Last-read keys are written only for logged-in users; "last_read_book" is set to
                // false together with the video and chapter ids.
                if (userInfo.isLogin) {
                    MMKV.defaultMMKV().encode(userInfo.id.toString()+"last_read_book", false)
                    MMKV.defaultMMKV().encode(userInfo.id.toString()+"last_read_id", chapters[position].video_id)
                    MMKV.defaultMMKV().encode(userInfo.id.toString()+"last_read_chapter_id", chapters[position].id)
                }
                // Block swiping for a second after each page change
                viewPager.isUserInputEnabled = false
                // Each page change posts its own re-enable on the main looper 1000 ms later.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    viewPager.isUserInputEnabled = true
                }, 1000)
            }
        })
        view.findViewById<ConstraintLayout>(R.id.followLayout).setOnClickListener(this@VideoPlayerFragment::onFollowClicked)
        // Both requests start here; the two callbacks work on separate state and do not wait for
        // each other.
        loadVideoDetail()
        loadChapters()
    }

    /** Opens the start chapter of the arguments, once the chapters have arrived; it wins over the last watched one. */
    private fun showStartChapter(){
        // A chapterId not in the list gives index -1 and leaves the page and positionText
        // unchanged. With index 2, the text becomes the watching string, then 3, then the episodes
        // string.
        if (chapterId!=0){
            val index = chapters.indexOfFirst { it.id == chapterId }
            if (index >= 0) {
                viewPager.setCurrentItem(index, false)
                viewBinding.positionText.text = "${getString(R.string.watching)}${index + 1}${getString(R.string.episodes)}"
            }
        }
    }

    private fun onBackClicked(view: View){
        requireActivity().finish()
    }

    private fun showChapterSheet(view: View){
        // A new sheet is built on every tap and given the shared chapters list, so purchases made
        // in it show up in the pager.
        val dialog = VideoBottomSheetFragment(
            parentFragmentManager,
            videoId,
            title,
            thumb,
            chapters,
            null,
            chapterListener = object : ChapterAdapter.ChapterListener {
                override fun onPageSelected(currentIndex: Int?, videoIndex: Int?) {
                    currentIndex?.let { viewPager.setCurrentItem(it, false) }
                }
            },
            videoPayedListener = object : ChapterAdapter.BuyListener {
                override fun onBuyResult(
                    position: Int,
                    needCloseBottomDialog: Boolean,
                ) {
                    // Ignores positions past the loaded chapters.
                    if (chapters.size > position) {
                        chapters[position].set_is_buy(1)
                        adapter.notifyDataSetChanged()
                        // When asked to close, the sheet is dismissed and the pager jumps straight
                        // to the bought chapter.
                        if (needCloseBottomDialog) {
                            chapterSheet?.dismiss()
                            viewPager.setCurrentItem(position, false)
                        }
                    }
                }
            },
        )
        // Assigned before show so the buy callback dismisses this sheet.
        chapterSheet=dialog
        if (!dialog.isAdded) {
            // Throttle: a tap at 0 ms shows the sheet, a tap at 1500 ms is dropped, and a tap at
            // 2600 ms shows a new one.
            if (System.currentTimeMillis() - lastDialogTime > 2000) {
                lastDialogTime = System.currentTimeMillis()
                dialog.show(parentFragmentManager, null)
            }
        }
    }

    private fun onFollowClicked(view: View){
        // A logged-out user is sent to LoginActivity instead of following.
        if (UserSession.isLoggedIn()) {
            // The progress dialog is cleared first thing in both request callbacks, whatever the
            // result.
            MyApplication.instance.appViewModel.showProgressDialog.value=true
            if (isFollowing) { 
                (requireActivity() as VideoPlayerActivity).api().cancelFavorite(videoId.toString()) {
                    MyApplication.instance.appViewModel.showProgressDialog.value=false
                    // On any status other than "success", state and icon stay as they were and no
                    // toast appears.
                    if (it.status != "success") return@cancelFavorite
                    viewBinding.followText.text =(getString(R.string.follow))
                    viewBinding.followIcon.setImageResource(R.drawable.ic_zhuiju_2)
                    val kv=MMKV.defaultMMKV()
                    kv.encode(userInfo.id.toString()+"zhuiju"+videoId,false)
                    isFollowing=false
                    Toast.makeText(requireContext(),"取消追劇", Toast.LENGTH_LONG).show()

                }
            } else {
                (requireActivity() as VideoPlayerActivity).api().addFavorite(videoId) { _, result ->
                    MyApplication.instance.appViewModel.showProgressDialog.value=false
                    // On failure the icon and text are reset to the unfollowed look, and the
                    // server's desc is shown in the toast.
                    if (result.status == "success") {
                        Toast.makeText(requireContext(),"追劇成功", Toast.LENGTH_LONG).show()
                        val kv=MMKV.defaultMMKV()
                        kv.encode(userInfo.id.toString()+"zhuiju"+videoId,true)
                        isFollowing=true
                        viewBinding.followIcon.setImageResource(R.drawable.ic_zhuiju)
                        viewBinding.followText.text =(getString(R.string.followed))

                    } else {
                        viewBinding.followIcon.setImageResource(R.drawable.ic_zhuiju_2)
                        viewBinding.followText.text =(getString(R.string.follow))
                        Toast.makeText(requireContext(),"追劇失敗${result.desc}", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }else{
            startActivity(Intent(requireActivity(),LoginActivity::class.java))
        }
    }

    /**
     * Only the fields change; the title TextView set in onViewCreated keeps its argument value.
     */
    private fun loadVideoDetail() {
        (requireActivity() as VideoPlayerActivity).api().loadDetail(videoId) { _, videoDetail ->
            thumb=videoDetail.thumb
            title=videoDetail.name
            // is_videoshelf equal to 1 means the server has the video followed. The stored flag,
            // the in-memory flag and the icon change only for logged-in users.
            if (videoDetail.is_videoshelf==1){
                if (userInfo.isLogin) {
                    MMKV.defaultMMKV().encode(userInfo.id.toString()+"zhuiju"+videoId, true)
                    isFollowing=true
                    viewBinding.followIcon.setImageResource(R.drawable.ic_zhuiju)
                }
            }else{
                if (userInfo.isLogin)  {
                    MMKV.defaultMMKV().encode(userInfo.id.toString()+"zhuiju"+videoId, false)
                    isFollowing=false
                    viewBinding.followIcon.setImageResource(R.drawable.ic_zhuiju_2)
                }
            }
        }
    }

    /**
     * First request uses 10 as its last argument and reads the total. If more than 10 chapters
     * exist, a second request asks for all of them at once. With a total of 37, the second call
     * passes 37 and only its items are used.
     */
    private fun loadChapters() {
        (requireActivity() as VideoPlayerActivity).api().loadChapters(videoId, pageNum, 1,10) { activity, it ->
            viewBinding.progressBar.visibility = View.GONE
            // Stored progress under the session key prefix and videoId; 0 when nothing is saved.
            lastChapterNum= MMKV.defaultMMKV().decodeInt(UserSession.keyPrefix()+videoId+"chapterNum",0)
            val total = it.total
            // With 10 or fewer chapters, the first response already holds them all.
            if (total > 10) {
                (requireActivity() as VideoPlayerActivity).api().loadChapters(videoId, pageNum, 1,total) { activity, it1 ->
                    viewBinding.loadMoreView.visibility = View.GONE
                    // Items are appended to chapters, and adapter.items is then cleared and
                    // refilled from it.
                    it1.items.forEach {
                        chapters.add(it)
                    }
                    adapter.items.clear()
                    adapter.items.addAll(chapters)
                    adapter.notifyDataSetChanged()
                    // Restores the last episode, e.g. a stored 5 opens index 4. The
                    // showStartChapter call after it may then move elsewhere.
                    if (lastChapterNum!=0) {
                        viewPager.setCurrentItem(lastChapterNum-1, false)
                    }
                    showStartChapter()
                }
            } else {
                viewBinding.loadMoreView.visibility = View.GONE
                it.items.forEach { it1 ->
                    chapters.add(it1)
                }
                adapter.items.clear()
                adapter.items.addAll(chapters)
                adapter.notifyDataSetChanged()
                if (lastChapterNum!=0) {
                    viewPager.setCurrentItem(lastChapterNum-1, false)
                }
                showStartChapter()
            }
        }
    }

    /**
     * Hides the navigation bar in sticky immersive mode. It is called only after a jump made from
     * a sheet that an event opened.
     */
    private fun hideSystemBars() {
        requireActivity().window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Runs on the main thread, and only the "showVideos" action is acted on. It builds the same
     * sheet as showChapterSheet, but hides the system bars after each jump, and it shares the same
     * 2000 ms throttle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.action) {
            "showVideos" -> {
                chapterSheet = VideoBottomSheetFragment(
                    parentFragmentManager,
                    videoId,
                    title,
                    thumb,
                    chapters,
                    null,
                    chapterListener = object : ChapterAdapter.ChapterListener {
                        override fun onPageSelected(currentIndex: Int?, videoIndex: Int?) {
                            currentIndex?.let {
                                viewPager.setCurrentItem(it, false)
                                hideSystemBars()
                            }
                        }
                    },
                    videoPayedListener = object : ChapterAdapter.BuyListener {
                        override fun onBuyResult(
                            position: Int,
                            needCloseBottomDialog: Boolean,
                        ) {
                            if (chapters.size > position) {
                                chapters[position].set_is_buy(1)
                                adapter.notifyDataSetChanged()
                                if (needCloseBottomDialog) {
                                    chapterSheet?.dismiss()
                                    viewPager.setCurrentItem(position, false)
                                    hideSystemBars()
                                }
                            }
                        }
                    },
                )
                // chapterSheet was assigned just above, so the non-null assertion holds here.
                if (!chapterSheet!!.isAdded) {
                    if (System.currentTimeMillis() - lastDialogTime > 2000) {
                        lastDialogTime = System.currentTimeMillis()
                        chapterSheet?.show(parentFragmentManager, null)
                    }
                }
            }
        }

    }

}
