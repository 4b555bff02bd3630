package media.callbacks

import android.media.MediaCodecInfo
import app.audio.PlaybackTarget

/**
 * Several small callbacks sharing one class; [kind] selects the one that [invoke] runs.
 */
class ExportResultHandler(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : b1.w_2, X.r_2, X.s_2, X.i_2 {

    /**
     * time is not stored; kind 11 has no case of its own, so invoke sends it to p.
     */
    constructor(eventTime: d0.a_2, value: Any?, time: Long) : this(11, eventTime, value)

    /**
     * Ignores kind and casts first and second directly, so it only suits instances built with a
     * MIME string and a U.h_2.
     */
    override fun a(info: MediaCodecInfo): Int {
        val mimeType = first as String?
        val format = second as U.h_2
        if (media.callbacks.L.h(info, mimeType, format)) {
            return 0
        }
        // Any codec that L.h rejects gets Int.MAX_VALUE, never 0.
        return Int.MAX_VALUE
    }

    override fun accept(listener: Any?) {
        val loadInfo = first as f0.e
        val loadData = second as j0.x_2?
        (listener as j0.G_2).q(loadInfo.a, loadInfo.b, loadData)
    }

    override fun b(listener: Any?, flags: U.q_2?) {
        val state = first as d0.o_2
        val player = second as U.V_2?
        (listener as d0.b_2).K(player, b0.f0_2(flags, state.e))
    }

    /**
     * Only kinds 1 and 3 to 10 have their own case. Any other kind calls p with second passed
     * uncast.
     */
    override fun invoke(event: Any?) {
        when (kind) {
            1 -> {
                val target = event as PlaybackTarget
                val pending = target.engine.pending
                val outputPath = target.path
                // The pending entry is cleared before the reply, as on the error path.
                pending.remove(outputPath)
                target.result.success(
                    mapOf(
                        "success" to true,
                        "engine" to "Media3Transformer",
                        "outputPath" to outputPath,
                        "outputFormat" to "m4a",
                    )
                )
            }
            3 -> (event as d0.b_2).u(first as d0.a_2?, second as U.L?)
            4 -> (event as d0.b_2).v(first as d0.a_2?, second as U.Q_2?)
            5 -> (event as d0.b_2).e(first as d0.a_2?, second as U.P_2?)
            6 -> (event as d0.b_2).f(first as d0.a_2?, second as U.h0_2?)
            7 -> (event as d0.b_2).z(first as d0.a_2?, second as j0.x_2?)
            8 -> (event as d0.b_2).G(first as d0.a_2?, second as c0.c_2?)
            9 -> (event as d0.b_2).w(first as d0.a_2?, second as U.d_2?)
            10 -> {
                val size = second as U.r0_2?
                (event as d0.b_2).m(first as d0.a_2?, size)
                // The !! throws on a null second, but only after m has already been called.
                size!!.a
            }
            else -> (event as d0.b_2).p(first as d0.a_2?, second)
        }
    }
}
