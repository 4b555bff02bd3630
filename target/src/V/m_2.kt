// Stand-in for media3's AudioProcessor (release name V.m_2).
package V

import java.nio.ByteBuffer

interface m_2 {
    /** configure: returns the output format. */
    fun f(format: j_2): j_2
    /** flush: the configured format takes effect. */
    fun c(metadata: k_2)
    /** queueInput. */
    fun g(inputBuffer: ByteBuffer)
    /** getOutput: the processed data, handed over once. */
    fun e(): ByteBuffer
    /** reset. */
    fun h()
}
