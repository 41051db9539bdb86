/*
 * Holds the pay dialog's views, looked up once by id from an inflated root so callers read typed
 * fields. Every lookup runs in the constructor, so the root must contain all ten ids, or assigning
 * a missing view to a non-null field throws.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.flower.playlet.R

/** The views of res/layout/video_pay.xml. */
class VideoPayBinding(val root: View) {
    val titleText: TextView = root.findViewById(R.id.titleText)
    val coinsText: TextView = root.findViewById(R.id.coinsText)
    val priceText: TextView = root.findViewById(R.id.priceText)
    val coinPayButton: View = root.findViewById(R.id.coinPayButton)
    val coverView: ImageView = root.findViewById(R.id.coverView)
    val coverBlurView: ImageView = root.findViewById(R.id.coverBlurView)
    val vipButton: View = root.findViewById(R.id.vipButton)
    val singlePayButton: View = root.findViewById(R.id.singlePayButton)
    val autoPayButton: View = root.findViewById(R.id.autoPayButton)
    val chapterSelectButton: View = root.findViewById(R.id.chapterSelectButton)

    companion object {
        // With attach true, LayoutInflater returns the parent instead of the inflated layout, so
        // root is then the parent. The lookups still work because findViewById searches the view's
        // descendants.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            VideoPayBinding(inflater.inflate(R.layout.video_pay, parent, attach))
    }
}
