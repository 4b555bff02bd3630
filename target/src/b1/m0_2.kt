// Stand-in for a media3 frame source (release name b1.m0_2): i takes a bitmap.
package b1

import android.graphics.Bitmap

fun interface m0_2 {
    fun i(bitmap: Bitmap)
}
