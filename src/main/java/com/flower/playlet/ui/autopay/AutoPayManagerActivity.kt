/*
 * Hosts the auto-pay video list and owns one client for it, with this activity as the owner passed
 * to every callback.
 */
package com.flower.playlet.ui.autopay

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.autopay.videolist.AutoPayVideoListFragment
import com.flower.playlet.Api

/** The auto-pay manager: the signed-in user's videos with their auto-pay choices. */
class AutoPayManagerActivity : AppCompatActivity() {
    private val controller = Api(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped after recreation, when the FragmentManager has already restored the list.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, AutoPayVideoListFragment()).commit()
        }
    }

    fun getController() = controller
}
