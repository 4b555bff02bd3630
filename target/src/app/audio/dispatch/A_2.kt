// Stand-in for media3's AudioSink (release name A_2).
package app.audio.dispatch

import android.media.AudioDeviceInfo
import java.nio.ByteBuffer

interface A_2 {
    fun A(metadata: U.e)
    fun B()
    /** setVolume. */
    fun C(value: Float)
    fun D(format: U.s_2): e
    /** isEnded. */
    fun a(): Boolean
    /** pause. */
    fun b()
    fun c(format: U.s_2): Boolean
    /** play. */
    fun d()
    fun e(q: U.Q_2)
    fun f(): U.Q_2
    fun flush()
    fun g(format: U.s_2): Int
    fun h()
    /** playToEndOfStream. */
    fun i()
    /** hasPendingData. */
    fun j(): Boolean
    fun k(value: Int)
    fun l(value: Int)
    fun m(): Long
    /** configure. */
    @Throws(w_2::class)
    fun n(inputFormat: U.s_2, outputChannels: IntArray?)
    fun o(first: Int, second: Int)
    fun p(m: d0.u_2)
    fun q(n: y_2)
    fun r(value: I)
    fun release()
    fun reset()
    /** handleBuffer: true once the buffer is consumed. */
    @Throws(x_2::class)
    fun s(presentationTimeUs: Long, input: ByteBuffer, flags: Int): Boolean
    fun setPreferredDevice(info: AudioDeviceInfo?)
    fun t(value: Int)
    /** getCurrentPositionUs. */
    fun u(z: Boolean): Long
    fun v()
    fun w(value: Long)
    fun x(d: U.d_2)
    fun y(z: Boolean)
    fun z(h: X.H_2)
}
