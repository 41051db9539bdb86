/*
 * Shows one block of up to 30 chapters as a grid of numbered cells, coloured by whether they can
 * be watched. The block number comes from the position argument, and every page shares videoList,
 * so all indexes are absolute. Watchable taps go to payHandler and close the sheet; locked ones
 * hand the chapter to VideoPayDialog.
 */
package app.autopay.videolist

import adapter.ChapterAdapter
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flower.playlet.R
import com.flower.playlet.db.entity.VideoChapter

/**
 * One page of the chapter-list sheet: chapters position*30 … position*30+29 of videoList as a grid. A tap on a
 * watchable chapter moves the player there and closes the sheet; a tap on a locked one opens the pay dialog.
 */
class VideoChapterFragment(
    videoId: Int?,
    title: String?,
    private val videoList: ArrayList<VideoChapter>,
    private val supportFragmentManager: FragmentManager,
    private val bottomSheet: VideoBottomSheetFragment,
    seasonIndex: Int?,
    private val payHandler: ChapterAdapter.ChapterListener?,
    private val videoPayedListener: ChapterAdapter.BuyListener
) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Block 2 starts at index 60; with 75 chapters, count is min(30, 15) = 15, showing numbers
        // 61 to 75.
        val start = requireArguments().getInt("position") * 30
        val count = minOf(30, videoList.size - start)
        return RecyclerView(requireContext()).apply {
            layoutManager = GridLayoutManager(context, 6)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = count

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    TextView(parent.context).apply {
                        gravity = Gravity.CENTER
                        // Cells are 48 dp high, and six columns share the width.
                        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * resources.displayMetrics.density).toInt())
                    }) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val index = start + position
                    val chapter = videoList[index]
                    (holder.itemView as TextView).apply {
                        // Labels are 1-based, so index 0 shows as 1; isCanWatch decides both the
                        // suffix and the colour.
                        text = if (chapter.isCanWatch) "${index + 1}" else "${index + 1} 锁"
                        setBackgroundResource(if (chapter.isCanWatch) R.color.chapter_open else R.color.chapter_locked)
                        setOnClickListener { onChapterClick(index, chapter) }
                    }
                }
            }
        }
    }

    private fun onChapterClick(index: Int, chapter: VideoChapter) {
        if (chapter.isCanWatch) {
            // index is the chapter's place in videoList, not in this page.
            payHandler?.onPageSelected(index, null)
            // The sheet closes only for watchable chapters; a locked tap leaves it open behind the
            // pay dialog.
            bottomSheet.dismiss()
        } else {
            // The flag is false only for the last chapter: with 75 chapters, index 74 gives false.
            VideoPayDialog(chapter, payHandler, videoPayedListener, index - 1, index, index < videoList.size - 1, null, true)
                .show(supportFragmentManager, null)
        }
    }
}
