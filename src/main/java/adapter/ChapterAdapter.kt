/*
 * Pages a ViewPager2 through a video's chapters, one player fragment per entry of items. Every
 * page gets the same shared items list, listeners and pager, and learns which chapter is its own
 * through the position argument.
 */
package adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.autopay.videolist.VideoPlayerFragment2
import com.flower.playlet.db.entity.VideoChapter

/** One VideoPlayerFragment2 page per chapter of items. */
class ChapterAdapter(
    fragment: Fragment,
    private val videoId: Int,
    private val title: String,
    private val thumb: String,
    private val chapterListener: ChapterListener,
    private val buyListener: BuyListener,
    private val callback: Callback,
    private val viewPager: ViewPager2
) : FragmentStateAdapter(fragment) {
    /**
     * Filled by the caller; getItemCount reads its size, so the pager must be notified after the
     * list changes.
     */
    val items = ArrayList<VideoChapter>()

    interface ChapterListener {
        fun onPageSelected(currentIndex: Int?, videoIndex: Int?)
    }

    interface BuyListener {
        fun onBuyResult(position: Int, needCloseBottomDialog: Boolean)
    }

    interface Callback {
        fun onDismiss()
    }

    override fun getItemCount() = items.size

    override fun createFragment(position: Int): Fragment =
        VideoPlayerFragment2(items, chapterListener, buyListener, callback, viewPager).apply {
            arguments = Bundle().apply {
                putInt("position", position)
                // The URL is read when the page is created, so a page built while its chapter had
                // no source_path carries a null video_url.
                putString("video_url", items[position].source_path)
                putString("title", title)
                putString("thumb", thumb)
                putInt("videoId", videoId)
            }
        }
}
