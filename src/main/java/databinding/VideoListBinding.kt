/*
 * Finds a list screen's empty view, SmartRefreshLayout and RecyclerView from the root at
 * construction; a missing id throws then.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.flower.playlet.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** The views of res/layout/video_list.xml. */
class VideoListBinding(val root: View) {
    val emptyView: View = root.findViewById(R.id.emptyView)
    val refreshLayout: SmartRefreshLayout = root.findViewById(R.id.refreshLayout)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        // With attach false, the layout gets parent's layout params but is not added to it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            VideoListBinding(inflater.inflate(R.layout.video_list, parent, attach))
    }
}
