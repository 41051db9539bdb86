/*
 * Reads the default display's rotation and builds a TextureView matrix that letterboxes a video
 * inside the view.
 */
package util

import android.content.Context
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.view.Display
import com.flower.playlet.MyApplication

/** Fits a video into a TextureView without distorting it. */
object VideoScaleHelper {
    /** The rotation of the default display, in degrees. */
    fun displayRotation(): Int {
        val displays = MyApplication.instance.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Display rotation is 0 to 3 in quarter turns, so 3 becomes 270 degrees.
        return displays.getDisplay(Display.DEFAULT_DISPLAY).rotation * 90
    }

    /**
     * The TextureView stretches the video over the whole view; this matrix scales it back to the video's
     * aspect ratio, as large as fits and centred. At 90 or 270 degrees the view's sides are swapped.
     */
    fun computeMatrix(viewWidth: Int, viewHeight: Int, videoWidth: Int, videoHeight: Int, rotation: Int): Matrix {
        val (width, height) = if (rotation % 180 == 0) viewWidth to viewHeight else viewHeight to viewWidth
        // Needs positive video sizes: a zero side makes the float division infinite.
        val scale = minOf(width.toFloat() / videoWidth, height.toFloat() / videoHeight)
        return Matrix().apply {
            // For a 1080x1920 view and a 1920x1080 video at 0 degrees, scale is 0.5625. That gives
            // an x scale of 1 and a y scale of about 0.316, so the video fills the width, stands
            // 607.5 px tall and is centred on the pivot.
            setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f)
        }
    }
}
