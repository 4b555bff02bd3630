// Stand-in for media3's BaseAudioProcessor (release name V.n_2).
package V

import java.nio.ByteBuffer
import java.nio.ByteOrder

abstract class n_2 : m_2 {
    /** The input format in effect (set by flush). */
    @JvmField var b = j_2(-1, -1, -1)
    private var pending = b
    private var buffer: ByteBuffer = EMPTY
    private var output: ByteBuffer = EMPTY

    override fun f(format: j_2): j_2 {
        pending = format
        return i(format)
    }

    override fun c(metadata: k_2) {
        b = pending
        output = EMPTY
        j()
    }

    override fun e(): ByteBuffer = output.also { output = EMPTY }

    override fun h() {
        c(k_2.b)
        buffer = EMPTY
        pending = j_2(-1, -1, -1)
        b = pending
        l()
    }

    /** onConfigure. */
    open fun i(inputAudioFormat: j_2): j_2 = inputAudioFormat

    /** onFlush. */
    open fun j() {}

    /** onReset. */
    open fun l() {}

    /** replaceOutputBuffer: a cleared native-order buffer of at least size bytes, the next output. */
    fun m(size: Int): ByteBuffer {
        if (buffer.capacity() < size) buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder())
        buffer.clear()
        output = buffer
        return buffer
    }

    private companion object {
        val EMPTY: ByteBuffer = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder())
    }
}
