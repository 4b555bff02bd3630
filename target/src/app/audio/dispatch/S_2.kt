// Stand-in for media3's DefaultAudioSink (release name S_2): runs its processor chain over each
// buffer and counts the frames that come out; there is no audio output behind it.
package app.audio.dispatch

import android.content.Context
import android.media.AudioDeviceInfo
import java.nio.ByteBuffer

class S_2(builder: O_2) : A_2 {
    val context: Context? = builder.a
    val processors: Array<V.m_2> = builder.c?.a ?: arrayOf()
    @JvmField var E = false
    @JvmField var x = U.Q_2()
    @JvmField var m: d0.u_2? = null
    lateinit var n: y_2
    @JvmField var a0 = 0L
    var volume = 1f
    var playing = false
    var ended = false
    /** Output format: rate, channels, encoding; null until configured. */
    var format: V.j_2? = null
    var framesWritten = 0L
    var startUs = Long.MIN_VALUE

    override fun n(inputFormat: U.s_2, outputChannels: IntArray?) {
        var f = V.j_2(inputFormat.G, inputFormat.F, inputFormat.H)
        for (p in processors) f = p.f(f)
        format = f
        flush()
    }

    override fun s(presentationTimeUs: Long, input: ByteBuffer, flags: Int): Boolean {
        val f = format ?: return false
        if (startUs == Long.MIN_VALUE) startUs = presentationTimeUs
        var out = input
        for (p in processors) {
            p.g(out)
            out = p.e()
        }
        val bytesPerSample = if (f.c == 4 || f.c == 22) 4 else 2
        framesWritten += out.remaining() / (bytesPerSample * f.b)
        out.position(out.limit())
        input.position(input.limit())
        return true
    }

    override fun u(z: Boolean): Long {
        val f = format ?: return Long.MIN_VALUE
        return if (startUs == Long.MIN_VALUE) Long.MIN_VALUE else startUs + framesWritten * 1_000_000L / f.a
    }

    override fun flush() {
        for (p in processors) p.c(V.k_2.b)
        framesWritten = 0
        startUs = Long.MIN_VALUE
        ended = false
    }

    override fun reset() {
        flush()
        for (p in processors) p.h()
        format = null
        playing = false
    }

    override fun release() = reset()
    override fun C(value: Float) { volume = value }
    override fun d() { playing = true }
    override fun b() { playing = false }
    override fun i() { ended = true }
    override fun a(): Boolean = ended
    override fun j(): Boolean = false
    override fun c(format: U.s_2): Boolean = true
    override fun g(format: U.s_2): Int = 2
    override fun e(q: U.Q_2) { x = q }
    override fun f(): U.Q_2 = x
    override fun A(metadata: U.e) {}
    override fun B() { E = true }
    override fun D(format: U.s_2): e = e()
    override fun h() {}
    override fun k(value: Int) {}
    override fun l(value: Int) {}
    override fun m(): Long = 0
    override fun o(first: Int, second: Int) {}
    override fun p(m: d0.u_2) { this.m = m }
    override fun q(n: y_2) { this.n = n }
    override fun r(value: I) {}
    override fun setPreferredDevice(info: AudioDeviceInfo?) {}
    override fun t(value: Int) {}
    override fun v() {}
    override fun w(value: Long) {}
    override fun x(d: U.d_2) {}
    override fun y(z: Boolean) {}
    override fun z(h: X.H_2) {}
}
