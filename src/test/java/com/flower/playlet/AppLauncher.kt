/*
 * Drives one Robolectric test that starts the backend, can sign in, builds the chosen activity
 * through its lifecycle and then captures it. Native graphics mode lets the decor view draw real
 * pixels into the bitmap, and the dp qualifier fixes the screen size.
 */
package com.flower.playlet

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.flower.playlet.ui.MainActivity
import com.flower.playlet.ui.VideoPlayerActivity
import com.flower.playlet.ui.autopay.AutoPayManagerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a user would, hosted by Robolectric (README's start command): the backend stand-in, then
 * MainActivity, or with -Dscreen=player (and -DvideoId=N) VideoPlayerActivity, or with -Dscreen=autopay
 * AutoPayManagerActivity; -Dsignin=true signs in through LoginActivity first. It prints the texts on screen
 * and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class AppLauncher {
    @Test
    fun launch() {
        startBackend()
        // Signing in comes before the activity is built, so the screen starts out with a signed-in
        // user.
        if (System.getProperty("signin") == "true") signIn()
        val context = RuntimeEnvironment.getApplication()
        val screen: Class<out Activity> = when (System.getProperty("screen")) {
            "player" -> VideoPlayerActivity::class.java
            "autopay" -> AutoPayManagerActivity::class.java
            else -> MainActivity::class.java
        }
        // The videoId extra is added whatever the screen and defaults to 1. A non-numeric
        // -DvideoId throws NumberFormatException.
        val intent = Intent(context, screen).putExtra("videoId", System.getProperty("videoId", "1").toInt())
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // has been laid out before its size is read below.
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        settle()
        val decor = activity.window.decorView
        // Blank texts are dropped so that the printed line lists only visible words.
        println("On screen: " + texts(decor).filter { it.isNotBlank() }.joinToString(" | "))
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The target directory must already exist, or opening the output stream throws.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}
