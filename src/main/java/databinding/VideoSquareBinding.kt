/*
 * Gives typed access to the home square's views: a closable floating image above a pull-to-refresh
 * list. The caller inflates the layout and passes its root, and every lookup runs at construction.
 */
package databinding

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.flower.playlet.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** The views of res/layout/video_square.xml. */
class VideoSquareBinding(val root: View) {
    val floatContainer: View = root.findViewById(R.id.floatContainer)
    val floatImage: ImageView = root.findViewById(R.id.floatImage)
    val floatClose: View = root.findViewById(R.id.floatClose)
    val refreshLayout: SmartRefreshLayout = root.findViewById(R.id.refreshLayout)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
}
