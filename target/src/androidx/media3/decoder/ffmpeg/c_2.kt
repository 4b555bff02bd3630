// Stand-in for media3's FfmpegAudioRenderer (release name androidx.media3.decoder.ffmpeg.c_2).
package androidx.media3.decoder.ffmpeg

import android.os.Handler

class c_2(val handler: Handler?, val listener: c0.u_2?, @JvmField val sink: app.audio.dispatch.A_2) : c0.a_2(1)
