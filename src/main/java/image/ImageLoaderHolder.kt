/*
 * Builds Glide options that crop and then round the corners, converting the radius from dp to
 * pixels. At density 2.75, a radius of 8 becomes 22 px, and toInt truncates any fraction.
 */
package image

import android.content.Context
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

object ImageLoaderHolder {
    /** Glide options that crop the image and round its corners by radius dp. */
    fun transform(context: Context, radius: Int) =
        RequestOptions().transform(CenterCrop(), RoundedCorners((radius * context.resources.displayMetrics.density).toInt()))
}
