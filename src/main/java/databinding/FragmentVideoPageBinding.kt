/*
 * Looks up every view of a chapter page once, when the binding is built from its root. Each
 * property is non-null, so a root lacking any of these ids throws at construction rather than at
 * first use. The (View) constructor is the one BaseMvpFragment calls, and inflate builds the same
 * from a fresh layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.flower.playlet.R

/** The views of res/layout/fragment_video_page.xml, one chapter's page. */
class FragmentVideoPageBinding(val root: View) {
    val titleText: TextView = root.findViewById(R.id.titleText)
    val playerView: TextureView = root.findViewById(R.id.playerView)
    val playIcon: View = root.findViewById(R.id.playIcon)
    val prevButton: View = root.findViewById(R.id.prevButton)
    val favoriteButton: View = root.findViewById(R.id.favoriteButton)
    val nextButton: View = root.findViewById(R.id.nextButton)
    val progressSeekBar: SeekBar = root.findViewById(R.id.progressSeekBar)
    val bottomSeekBar: SeekBar = root.findViewById(R.id.bottomSeekBar)
    val positionText: TextView = root.findViewById(R.id.positionText)
    val loadingView: View = root.findViewById(R.id.loadingView)
    val favoriteIcon: ImageView = root.findViewById(R.id.favoriteIcon)
    val payText: TextView = root.findViewById(R.id.payText)
    val showVideosButton: View = root.findViewById(R.id.showVideosButton)
    val backButton: View = root.findViewById(R.id.backButton)
    val chapterCountText: TextView = root.findViewById(R.id.chapterCountText)

    companion object {
        // attach follows LayoutInflater: true adds the page to parent, and root is then parent
        // itself rather than the page.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentVideoPageBinding(inflater.inflate(R.layout.fragment_video_page, parent, attach))
    }
}
