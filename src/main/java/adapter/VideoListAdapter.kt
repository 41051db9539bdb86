/*
 * Lists the user's videos with one auto-pay switch each, over a list the caller passes in and this
 * adapter then changes. setItems replaces the content and addItems appends a page. A switch flip
 * is written into the VideoInfo itself before it is reported to the one registered listener.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flower.playlet.R
import com.flower.playlet.entity.VideoInfo

interface OnItemActionListener {
    fun onAction(id: Int, position: Int)
}

/** One row per video: its name and a toggle of its auto-pay choice, reported as onAction(video id, 1 or 0). */
class VideoListAdapter(private val videos: ArrayList<VideoInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnItemActionListener? = null

    fun setItems(items: List<VideoInfo>) {
        videos.clear()
        videos.addAll(items)
        notifyDataSetChanged()
    }

    fun addItems(items: List<VideoInfo>) {
        videos.addAll(items)
        // The range starts at the old size: 20 videos plus 10 new ones inserts positions 20 to 29.
        notifyItemRangeInserted(videos.size - items.size, items.size)
    }

    fun setOnItemActionListener(listener: OnItemActionListener) {
        this.listener = listener
    }

    override fun getItemCount() = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_auto_pay, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val video = videos[position]
        holder.itemView.findViewById<TextView>(R.id.name).text = video.name
        holder.itemView.findViewById<CompoundButton>(R.id.autoPaySwitch).apply {
            // A recycled row still holds the listener of the video it showed before; without
            // clearing it, setting isChecked would report a change for that other video.
            setOnCheckedChangeListener(null)
            isChecked = video.is_auto == 1
            setOnCheckedChangeListener { _, checked ->
                video.is_auto = if (checked) 1 else 0
                listener?.onAction(video.id, video.is_auto)
            }
        }
    }
}
