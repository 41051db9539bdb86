/*
 * Shows all banners in a dialog as one horizontal row, since BannerAdapter always has a single
 * item. context must be an Activity, because the adapter is built with one.
 */
package banner

import adapter.BannerAdapter
import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flower.playlet.entity.VideoHomeBannerInfo

object BannerDialogs {
    /** A dialog with the banners; a tap opens a banner's video. */
    fun show(context: Context, banners: List<VideoHomeBannerInfo>) {
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = BannerAdapter(context as Activity).apply { data.addAll(banners) }
        }
        AlertDialog.Builder(context).setView(list).show()
    }
}
