/*
 * Builds one message line per reward day and marks the first signDays lines as signed, so signDays
 * 2 marks days 1 and 2. The sign-in button's click is handed to the caller.
 */
package dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.flower.playlet.entity.SignInfo
import user.UserSession

/** The daily sign-in dialog: the seven days' rewards, the days signed so far and a sign-in button. */
object SignDialog {
    /** Signing in needs a signed-in user. */
    fun isEnabled() = UserSession.isLoggedIn()

    fun show(activity: Activity, signDays: Int, signList: List<SignInfo>, onSign: (Dialog) -> Unit) {
        val days = signList.mapIndexed { day, info -> "第${day + 1}天  +${info.coins}金币" + if (day < signDays) "  已签" else "" }
        val dialog = AlertDialog.Builder(activity).setTitle("每日签到")
            .setMessage(days.joinToString("\n"))
            .setPositiveButton("签到", null)
            .show()
        // The dialog stays open until onSign closes it
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onSign(dialog) }
    }
}
