/*
 * Shows a video's chapter list in a bottom sheet and lets the user follow the video. When the view
 * is created, chapters are requested through the hosting VideoPlayerActivity's api, so the host
 * must be that activity. They are requested once with a size of 50, and again with the reported
 * total if there are more. The results go into one shared list, which is handed to a pager adapter
 * whose tabs are labelled in blocks of 30. The follow control calls addFavorite and stores an MMKV
 * flag keyed by user id and video id, which hides the control on later openings.
 */
package app.autopay.videolist

import user.UserSession
import adapter.ChapterAdapter
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.android.baselib.network.protocol.BaseListInfo
import com.flower.playlet.MyApplication
import com.flower.playlet.R
import com.flower.playlet.UserInfo
import com.flower.playlet.db.entity.VideoChapter
import com.flower.playlet.entity.SimpleReturn
import com.flower.playlet.ui.LoginActivity
import com.flower.playlet.ui.VideoPlayerActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tencent.mmkv.MMKV

class VideoBottomSheetFragment(
    val supportFragmentManager: FragmentManager,
    val videoId: Int?,
    val title: String?,
    val category: String?,
    val videos: ArrayList<VideoChapter>,
    val position: Int?,
    val chapterListener: ChapterAdapter.ChapterListener?,
    val videoPayedListener: ChapterAdapter.BuyListener
) : BottomSheetDialogFragment(){

    /**
     * Set in onViewCreated; onFollowSuccess reads its id for the MMKV key, so it must be assigned
     * before any follow reply arrives.
     */
    lateinit var userInfo: UserInfo
    /**
     * Both load callbacks append here, and this same list object is passed to the pager adapter
     * and read by the tab formatters.
     */
    var chapters = ArrayList<VideoChapter>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.Theme_Autopay_TransparentBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner stays visible until a load callback hides it; with a null videoId no request
        // is made, so it is never hidden.
        view.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        userInfo = UserSession.currentUser()
        // The size of 50 matches the threshold checked in onChaptersPageLoaded.
        videoId?.let {
            (requireActivity() as VideoPlayerActivity).api().loadChapters(videoId, 1, 1, 50) { activity, info ->
                onChaptersPageLoaded(view, activity, info)
            }
        }

        // A stored true flag for this user and video means it was already followed, so the follow
        // control is hidden from the start.
        if( MMKV.defaultMMKV().decodeBool("${userInfo.id}zhuiju${videoId}", false)){
            view.findViewById<ConstraintLayout>(R.id.followLayout).visibility = View.INVISIBLE
        }

        view.findViewById<ConstraintLayout>(R.id.followLayout).setOnClickListener { clickedView ->
            if( UserSession.isLoggedIn()){
                // The progress dialog shown here is hidden again in onFollowSuccess, which acts only
                // on a "success" status.
                MyApplication.instance.appViewModel.showProgressDialog.value = true
                videoId?.let {
                    (requireActivity() as VideoPlayerActivity).api().addFavorite(videoId) { activity, ret ->
                        onFollowSuccess(clickedView, activity, ret)
                    }
                }
            }else{
                // Users who are not logged in are sent to LoginActivity instead of calling
                // addFavorite.
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
            }

        }
    }

    override fun onStart() {
        super.onStart()


        val layoutParams = dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams
        // The sheet is sized from the whole screen's metrics: on a 2400-pixel-high display this
        // gives 1440 pixels.
        layoutParams?.height = Resources.getSystem().displayMetrics.heightPixels * 3 / 5;

        dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams = layoutParams

        // override whatever BS behavior was set from the style
        val bottomSheet = dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        behavior.isFitToContents = false
        // With isFitToContents off, the peek height is 3/4 of the screen, for example 1800 pixels
        // on a 2400-pixel display.
        behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels * 3 / 4;
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun reset(){

    }

    fun onChaptersPageLoaded(view: View, activity: VideoPlayerActivity, ret: BaseListInfo){
        // The reply can arrive after the fragment is detached, and requireActivity or getString
        // would throw then, so it stops here.
        if(!isAdded) return
        // The first request fetches at most 50 chapters; if there are more, fetch them all in one page
        if( ret.total > 50 ) {
            (requireActivity() as VideoPlayerActivity).api().loadChapters(videoId, 1, 1, ret.total) { activity, info ->
                onAllChaptersLoaded(view, activity, info)
            }
        }else{

            ret.items.forEach {
                chapters.add(it)
            }

            if(!isAdded) return
            view.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
            // The label combines the title, the two string resources and the number of chapters
            // collected.
            view.findViewById<TextView>(R.id.chapterInfo).text =
                "${title} | ${getString(R.string.chapter_count_prefix)}${chapters.size}${getString(R.string.chapter_count_suffix)}"
            val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)
            val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
            viewPager.adapter = VideoChapterPagerAdapter(this, videoId, category, chapters, supportFragmentManager, this, position, chapterListener, videoPayedListener)

            // The mediator makes one tab per adapter page and asks formatChapterTabRange for each
            // label.
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                formatChapterTabRange(tab, position)
            }.attach()
        }
    }

    fun onAllChaptersLoaded(view: View, activity: VideoPlayerActivity, ret: BaseListInfo){
        // This appends without checking isAdded first; only the view updates below are guarded.
        ret.items.forEach {
            chapters.add(it)
        }

        if(!isAdded) return
        view.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
        view.findViewById<TextView>(R.id.chapterInfo).text =
            "${title} | ${getString(R.string.chapter_count_prefix)}${chapters.size}${getString(R.string.chapter_count_suffix)}"
        val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        viewPager.adapter = VideoChapterPagerAdapter(this, videoId, category, chapters,  supportFragmentManager, this, position, chapterListener, videoPayedListener)

        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            formatChapterTab(tab, position)
        }.attach()
    }

    /**
     * Labels tab position as a block of 30 chapters, capped at the list size. For example, with 45
     * chapters, position 0 gives "1-30" and position 1 gives "31-45", since 60 is not below 45.
     */
    fun formatChapterTabRange(tab: TabLayout.Tab, position: Int){
        val startRange = position*30 +1
        val endRange = position*30 +30
        if(endRange < chapters.size ) {
            tab.text = "${startRange}-${endRange}"
        }else{
            tab.text = "${startRange}-${chapters.size}"
        }
    }

    /**
     * Uses the same arithmetic as formatChapterTabRange, applied after the full chapter list has
     * loaded. With exactly 60 chapters, position 1 gives "31-60" through the else branch.
     */
    fun formatChapterTab(tab: TabLayout.Tab, position: Int){
        val startRange = position*30 +1
        val endRange = position*30 +30
        if(endRange < chapters.size ) {
            tab.text = "${startRange}-${endRange}"
        }else{
            tab.text = "${startRange}-${chapters.size}"
        }
    }
    
    fun onFollowSuccess(view: View, activity: VideoPlayerActivity, ret: SimpleReturn ){
        // The progress dialog is cleared before the status check, so it is hidden on every reply.
        MyApplication.instance.appViewModel.showProgressDialog.value = false
        if (ret.status != "success") return
        // The activity is handed in, as the sheet may be closed before the answer arrives.
        Toast.makeText(activity, "追剧成功", Toast.LENGTH_LONG).show()
        // Saving the flag makes onViewCreated hide the follow control the next time the sheet
        // opens.
        MMKV.defaultMMKV().encode("${userInfo.id}zhuiju${videoId}", true)
        // The view is the clicked follow layout, which is hidden without reopening the sheet.
        view.visibility = View.INVISIBLE
    }
}
