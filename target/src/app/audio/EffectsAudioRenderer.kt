// Stand-in for the media3 audio renderer (MediaCodecAudioRenderer) the plugin builds over its sink.
package app.audio

import android.content.Context
import android.os.Handler

class EffectsAudioRenderer(
    val context: Context,
    val handler: Handler?,
    val listener: c0.u_2?,
    @JvmField val sink: app.audio.dispatch.A_2,
) : c0.a_2(1)
