/*
 * Finds the player screen's views once from its root; every id must be present, since each
 * property is non-null and a missing one throws when the binding is made.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.flower.playlet.R

/** The views of res/layout/fragment_video_player.xml that VideoPlayerFragment binds. */
class FragmentVideoPlayerBinding(val root: View) {
    val followText: TextView = root.findViewById(R.id.followText)
    val followIcon: ImageView = root.findViewById(R.id.followIcon)
    val progressBar: View = root.findViewById(R.id.progressBar)
    val loadMoreView: View = root.findViewById(R.id.loadMoreView)
    val positionText: TextView = root.findViewById(R.id.positionText)

    companion object {
        // Same attach rule as LayoutInflater.inflate.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentVideoPlayerBinding(inflater.inflate(R.layout.fragment_video_player, parent, attach))
    }
}
