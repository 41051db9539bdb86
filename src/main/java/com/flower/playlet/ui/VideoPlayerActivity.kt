/*
 * Hosts the player fragment, hands it all the intent extras as arguments, and shows or hides a
 * progress dialog from the app-wide flag.
 */
package com.flower.playlet.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.autopay.videolist.VideoPlayerFragment
import com.flower.playlet.Api
import com.flower.playlet.MyApplication

/** The player screen: VideoPlayerFragment for the video (videoId, and optionally chapterId, title, thumb) in the intent. */
class VideoPlayerActivity : AppCompatActivity() {
    private val client = Api(this)
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // LiveData gives a new observer its last value, so a flag left true shows the dialog as
        // soon as this screen starts; a true while the dialog is showing opens no second one.
        MyApplication.instance.appViewModel.showProgressDialog.observe(this) { show ->
            if (!show) progressDialog?.dismiss()
            else if (progressDialog?.isShowing != true) progressDialog = ProgressDialog.show(this, null, "请稍候…")
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, VideoPlayerFragment().apply { arguments = intent.extras }).commit()
        }
    }

    /**
     * The fragment's calls share this client, whose owner is this activity.
     */
    fun api() = client

    fun showProgressDialog() {
        // Only sets the flag; every started screen observing it reacts, and it stays true until
        // something sets it false.
        MyApplication.instance.appViewModel.showProgressDialog.value = true
    }

    fun showUnlockTip() = Toast.makeText(this, "已用金币自动解锁本集", Toast.LENGTH_SHORT).show()

    companion object {
        fun start(context: Context, videoId: Int, title: String? = null, thumb: String? = null) = context.startActivity(
            Intent(context, VideoPlayerActivity::class.java).putExtra("videoId", videoId).putExtra("title", title).putExtra("thumb", thumb)
        )
    }
}
