package app.audio

import app.audio.dispatch.A_2
import java.nio.ByteBuffer

/**
 * Forwards every call to the sink it wraps and shows each written buffer, read-only, to the
 * listener first.
 */
class TappedAudioSink(
    val sink: A_2,
    val listener: (ByteBuffer) -> Unit,
    val fftProcessor: FftProcessor,
) : A_2 by sink {
    override fun s(presentationTimeUs: Long, input: ByteBuffer, flags: Int): Boolean {
        // A read-only view: the listener can neither change the audio nor move the sink's cursor.
        listener(input.asReadOnlyBuffer())
        return sink.s(presentationTimeUs, input, flags)
    }
}
