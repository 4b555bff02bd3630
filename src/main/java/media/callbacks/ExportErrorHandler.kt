/*
 * Holds up to three captured values and a kind code, and reuses them across callback interfaces. a
 * builds a list for a track group from these values. invoke either reports a failed export to a
 * PlaybackTarget or passes the values to a d0.b_2 listener's E.
 */
package media.callbacks

import app.audio.PlaybackTarget
import com.google.common.collect.ImmutableList
import java.io.IOException
import java.io.Serializable

/**
 * Several small callbacks sharing one class; [kind] selects the one that [invoke] runs.
 */
class ExportErrorHandler(
    val first: Any?,
    val second: Any?,
    val third: Serializable?,
    val kind: Int,
) : X.r_2, l0.m_2 {

    /**
     * Stores eventTime, loadData and error with kind 1, so invoke takes the forwarding branch;
     * loadInfo and canceled are not kept.
     */
    constructor(
        eventTime: d0.a_2,
        loadInfo: j0.s_2,
        loadData: j0.x_2,
        error: IOException,
        canceled: Boolean,
    ) : this(eventTime, loadData, error, 1)

    override fun a(rendererIndex: Int, group: U.b0_2, support: IntArray): ImmutableList<l0.l> {
        val params = first as l0.j_2?
        val firstLabel = second as String?
        val secondLabel = third as String?
        val builder = ImmutableList.builder<l0.l>()
        // Adds one entry per index below group.a_3, reading support at the same index, so support
        // must be at least that long.
        for (index in 0 until group.a_3) {
            builder.add(l0.l(rendererIndex, group, index, params, support[index], firstLabel, secondLabel))
        }
        return builder.build()
    }

    override fun invoke(event: Any?) {
        when (kind) {
            0 -> {
                val exportException: Throwable = third as media.callbacks.U_2
                val target = event as PlaybackTarget
                // The output path leaves the engine's pending collection before the failure map is
                // sent, so this export is no longer tracked.
                target.engine.pending.remove(target.path)
                val message = exportException.message
                val errorMessage = message ?: "Unknown transformer error"
                target.result.success(
                    mapOf(
                        "success" to false,
                        "engine" to "Media3Transformer",
                        "errorCode" to "transformer_failed",
                        "errorMessage" to errorMessage,
                    )
                )
            }
            else -> {
                (event as d0.b_2).E(first as d0.a_2?, second as j0.x_2?, third as IOException?)
            }
        }
    }
}
