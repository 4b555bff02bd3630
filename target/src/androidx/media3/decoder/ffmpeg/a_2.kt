// Stand-in for media3's FfmpegVideoRenderer (release name androidx.media3.decoder.ffmpeg.a_2).
package androidx.media3.decoder.ffmpeg

import android.os.Handler

class a_2(val allowedJoiningTimeMs: Long, val handler: Handler?, val listener: o0.H_2?, val maxDroppedFrames: Int) :
    c0.a_2(2)
