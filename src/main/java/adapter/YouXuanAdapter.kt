/*
 * Shows video covers through ListAdapter, which diffs each submitted list on a background thread
 * and redraws only the rows that changed.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.flower.playlet.R
import com.flower.playlet.entity.VideoInfo
import com.flower.playlet.ui.VideoPlayerActivity

/** Video covers with their names; a tap opens the video in the player. */
class YouXuanAdapter : ListAdapter<VideoInfo, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<VideoInfo>() {
    /**
     * Rows match by video id; contents compare every field of the data class, so a changed name,
     * thumb or is_auto redraws the row.
     */
    override fun areItemsTheSame(oldItem: VideoInfo, newItem: VideoInfo) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: VideoInfo, newItem: VideoInfo) = oldItem == newItem
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val video = getItem(position)
        val view = holder.itemView
        view.findViewById<TextView>(R.id.name).text = video.name
        // Glide.with(view) ties the request to the screen holding the view, and loading into a
        // recycled ImageView replaces its earlier request.
        Glide.with(view).load(video.thumb).into(view.findViewById<ImageView>(R.id.cover))
        view.setOnClickListener { VideoPlayerActivity.start(view.context, video.id, video.name, video.thumb) }
    }
}
