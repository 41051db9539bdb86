/*
 * Shows a short toast with the sign-in reward, and does nothing when the activity is null.
 */
package dialog

import android.app.Activity
import android.widget.Toast

object ToastUtil {
    /** Tells the coins that a sign-in earned. */
    fun show(activity: Activity?, coins: Int) {
        activity?.let { Toast.makeText(it, "签到成功 +${coins}金币", Toast.LENGTH_SHORT).show() }
    }
}
