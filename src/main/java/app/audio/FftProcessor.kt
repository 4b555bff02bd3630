package app.audio

import android.media.AudioFormat
import V.j_2
import V.n_2
import java.nio.ByteBuffer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Passes PCM through unchanged and, while not paused, turns each block into a magnitude spectrum
 * grouped per [config] for the listener.
 */
class FftProcessor(
    var config: FftGroupingConfig = FftGroupingConfig("average", 32, 0),
) : n_2() {
    @Volatile var isPaused = false
    var listener: ((FloatArray) -> Any?)? = null

    override fun i(inputAudioFormat: j_2): j_2 {
        if ((inputAudioFormat.c != AudioFormat.ENCODING_PCM_16BIT && inputAudioFormat.c != AudioFormat.ENCODING_PCM_FLOAT) ||
            inputAudioFormat.b <= 0
        ) {
            throw V.l(inputAudioFormat)
        }
        return inputAudioFormat
    }

    override fun g(inputBuffer: ByteBuffer) {
        if (!inputBuffer.hasRemaining()) return
        val target = listener
        if (!isPaused && target != null && b.b > 0) {
            spectrum(inputBuffer.duplicate().order(inputBuffer.order()))?.let { target(it) }
        }
        m(inputBuffer.remaining()).put(inputBuffer).flip()
    }

    /** The block's channels averaged to mono, windowed, transformed and grouped; null if too short. */
    fun spectrum(block: ByteBuffer): FloatArray? {
        val channels = b.b
        val float = b.c == AudioFormat.ENCODING_PCM_FLOAT
        val frames = block.remaining() / ((if (float) 4 else 2) * channels)
        if (frames < 2) return null
        val n = Integer.highestOneBit(minOf(frames, 4096))
        val re = DoubleArray(n)
        val im = DoubleArray(n)
        for (i in 0 until n) {
            var sum = 0.0
            repeat(channels) { sum += if (float) block.getFloat().toDouble() else block.getShort() / 32768.0 }
            re[i] = sum / channels * (0.5 - 0.5 * cos(2 * PI * i / n))
        }
        fft(re, im)
        val bins = n / 2
        val groups = config.frequencyGroups.coerceIn(1, bins)
        val kept = (groups - config.skipHighFrequencyGroups).coerceAtLeast(0)
        return FloatArray(kept) { g ->
            val from = g * bins / groups
            val until = (g + 1) * bins / groups
            var max = 0.0
            var sum = 0.0
            for (k in from until until) {
                val magnitude = hypot(re[k], im[k]) * 4 / n
                sum += magnitude
                if (magnitude > max) max = magnitude
            }
            when (config.aggregationMode) {
                "max" -> max.toFloat()
                else -> (sum / (until - from)).toFloat()
            }
        }
    }

    /** In-place radix-2 transform; the size is a power of two. */
    private fun fft(re: DoubleArray, im: DoubleArray) {
        val n = re.size
        var j = 0
        for (i in 1 until n) {
            var bit = n shr 1
            while (j and bit != 0) {
                j = j xor bit
                bit = bit shr 1
            }
            j = j or bit
            if (i < j) {
                re[i] = re[j].also { re[j] = re[i] }
                im[i] = im[j].also { im[j] = im[i] }
            }
        }
        var len = 2
        while (len <= n) {
            val angle = -2 * PI / len
            for (start in 0 until n step len) {
                for (k in 0 until len / 2) {
                    val wr = cos(angle * k)
                    val wi = sin(angle * k)
                    val a = start + k
                    val c = a + len / 2
                    val xr = re[c] * wr - im[c] * wi
                    val xi = re[c] * wi + im[c] * wr
                    re[c] = re[a] - xr
                    im[c] = im[a] - xi
                    re[a] += xr
                    im[a] += xi
                }
            }
            len = len shl 1
        }
    }
}
