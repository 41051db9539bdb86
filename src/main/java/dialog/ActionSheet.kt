/*
 * Shows a two-row list dialog in the view's context and reports the tapped row's index as a
 * string.
 */
package dialog

import android.view.View
import androidx.appcompat.app.AlertDialog

/** The choices on leaving a video that is not followed: tag "0" leaves, "1" follows it and leaves. */
object ActionSheet {
    fun show(view: View, onPick: (String) -> Unit) {
        AlertDialog.Builder(view.context)
            .setItems(arrayOf("直接离开", "追剧并离开")) { _, which -> onPick(which.toString()) }
            .show()
    }
}
