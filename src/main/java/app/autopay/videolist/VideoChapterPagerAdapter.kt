/*
 * Splits a chapter list into ViewPager2 pages of 30 chapters. For example, 61 chapters give two
 * full pages plus one for the last chapter, and an empty list gives no pages. Each page is a new
 * VideoChapterFragment built with the same list, ids and listeners, and it learns which page it is
 * from a "position" argument.
 */
package app.autopay.videolist

import adapter.ChapterAdapter
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.flower.playlet.db.entity.VideoChapter

class VideoChapterPagerAdapter (
    fragment: Fragment,
    private val videoId:Int?,
    private val title:String?,
    private val videoList:ArrayList<VideoChapter>,
    private val supportFragmentManager: FragmentManager,
    private val bottomSheet: VideoBottomSheetFragment,
    private val seasonIndex:Int?,
    private val payHandler: ChapterAdapter.ChapterListener?,
    private val videoPayedListener: ChapterAdapter.BuyListener
): FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        // Pages differ only by the position argument set below, since every fragment receives the
        // whole chapter list.
        val fragment = VideoChapterFragment(videoId,title,videoList,supportFragmentManager,bottomSheet,seasonIndex,payHandler, videoPayedListener)
        val args = Bundle().also {
            it.putInt("position", position)
        }
        fragment.arguments = args
        return fragment
    }

    // One page per 30 chapters, plus a page for any remainder.
    override fun getItemCount(): Int = if (videoList.size%30 ==0) videoList.size/30 else videoList.size/30 +1
}
