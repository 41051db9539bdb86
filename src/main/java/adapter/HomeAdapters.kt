/*
 * Builds the sections of the home square, each an adapter with exactly one full-width row whose
 * content is filled in bind every time that row is bound. Section rows nest a three-column grid of
 * YouXuanAdapter fed from their data list, while the banner row adds its images by hand to a
 * LinearLayout. To show new data, a caller fills data and has the row rebound.
 */
package adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.flower.playlet.R
import com.flower.playlet.entity.VideoHomeBannerInfo
import com.flower.playlet.entity.VideoInfo
import com.flower.playlet.ui.VideoPlayerActivity

/** A home-square section that is always one full-width row. */
open class RowAdapter(private val layout: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    /**
     * Every bind, including a rebind after a notify, runs bind again on the same inflated view.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView)

    open fun bind(view: View) {}
}

class SearchAdapter : RowAdapter(R.layout.row_search)

/** A titled row of videos, shown three across by innerAdapter. */
open class SectionAdapter(private val title: String) : RowAdapter(R.layout.row_section) {
    val data = ArrayList<VideoInfo>()
    val innerAdapter = YouXuanAdapter()

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.sectionTitle).text = title
        view.findViewById<RecyclerView>(R.id.sectionList).let {
            it.layoutManager = GridLayoutManager(view.context, 3)
            it.adapter = innerAdapter
        }
        // A fresh copy is submitted because ListAdapter ignores a list it already holds, so
        // changes made in place to data would otherwise never show.
        innerAdapter.submitList(data.toList())
    }
}

class JingXuanTitleAdapter(private val onTitleClick: () -> Unit) : SectionAdapter("精选 · 换一批") {
    override fun bind(view: View) {
        super.bind(view)
        // The listener is set again on every bind, replacing the one from the last bind.
        view.findViewById<View>(R.id.sectionTitle).setOnClickListener { onTitleClick() }
    }
}

class ReBoTitleAdapter : SectionAdapter("热播")

class YouXuanTitleAdapter : SectionAdapter("优选")

class HomeSectionAdapter

class TagAdapter

/** The banners in one scrolling row; a tap opens the banner's video. */
class BannerAdapter(private val activity: Activity) : RowAdapter(R.layout.row_banner) {
    val data = ArrayList<VideoHomeBannerInfo>()

    override fun bind(view: View) {
        val row = view.findViewById<LinearLayout>(R.id.bannerList)
        // Cleared first so that a rebind does not add a second set of images.
        row.removeAllViews()
        val density = activity.resources.displayMetrics.density
        data.forEach { banner ->
            val image = ImageView(activity).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = banner.title
                setOnClickListener { VideoPlayerActivity.start(activity, banner.video_id, banner.title, banner.thumb) }
            }
            // Sizes are in dp scaled by density: at density 2.0 each image is 560 by 240 pixels
            // with a 16 pixel gap after it.
            row.addView(image, LinearLayout.LayoutParams((280 * density).toInt(), (120 * density).toInt()).apply { marginEnd = (8 * density).toInt() })
            Glide.with(activity).load(banner.thumb).into(image)
        }
    }
}
