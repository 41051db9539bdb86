/*
 * Hosts the square fragment as the whole content view.
 */
package com.flower.playlet.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.autopay.videolist.VideoSquareFragment

/** The launcher: the home square. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the FragmentManager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, VideoSquareFragment()).commit()
        }
    }
}
