/*
 * Wraps a delegate S_2 sink and, for raw PCM formats the controller allows, plays through a native
 * USB exclusive stream instead. n picks the route at configure time: it starts the native stream
 * and sets usbExclusive on success, otherwise it stops any running stream and configures the
 * delegate. Every override then checks usbExclusive to choose between the native calls and the
 * delegate. In exclusive mode, s converts input to float PCM in a reusable direct buffer, gives a
 * copy to fftProcessor and writes to the native stream. Bytes the native side did not accept stay
 * in that buffer and are written before any new input. Position is computed from native played
 * frames relative to startPositionUs.
 */
package app.audio

import U.Q_2
import V.j_2
import V.k_2
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import com.norsatix.audio_core.UsbExclusiveNative
import app.audio.dispatch.A_2
import app.audio.dispatch.S_2
import app.audio.dispatch.e
import app.audio.dispatch.w_2
import app.audio.dispatch.x_2
import app.audio.dispatch.y_2
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.ranges.coerceIn

class UsbExclusiveAudioSink : A_2 {
    val fftProcessor: FftProcessor
    val controller: UsbExclusiveController
    val delegate: S_2
    /**
     * Holds float PCM waiting for the native stream, kept in read mode: the bytes from position to
     * limit are still unwritten. A limit of 0 means the buffer is empty.
     */
    var buffer: ByteBuffer
    /**
     * Set only by a successful native configure in n. Cleared by reset, release and by n when it
     * falls back to the delegate.
     */
    var usbExclusive: Boolean = false
    var playing: Boolean = false
    /**
     * Set by i, and cleared by flush, reset and a successful configure. a() reports the end of
     * playback only while it is set.
     */
    var drainRequested: Boolean = false
    var sampleRate: Int
    var encoding: Int
    /**
     * The value -9223372036854775807L means the position is not anchored yet. s sets a real value
     * on its next buffer, and until then u returns Long.MIN_VALUE.
     */
    var startPositionUs: Long
    /**
     * Kept clamped to 0..1 so n can reapply it when it starts a native stream.
     */
    var volume: Float

    constructor(delegate: S_2, controller: UsbExclusiveController, fftProcessor: FftProcessor) {
        this.fftProcessor = fftProcessor
        this.controller = controller
        this.delegate = delegate
        this.buffer = ByteBuffer.allocateDirect(65536).order(ByteOrder.nativeOrder())
        this.sampleRate = 44100
        this.encoding = AudioFormat.ENCODING_PCM_16BIT
        this.startPositionUs = -9223372036854775807L
        this.volume = 1.0f
        this.buffer.limit(0)
    }

    /**
     * Grows the buffer only when it is too small and never shrinks it. clear() puts the buffer in
     * write mode. s only calls this after step 1 has emptied the buffer, so no pending samples are
     * lost.
     */
    fun ensureBufferCapacity(minSize: Int) {
        if (buffer.capacity() < minSize) {
            buffer = ByteBuffer.allocateDirect(minSize).order(ByteOrder.nativeOrder())
        }
        buffer.clear()
    }

    override fun A(metadata: U.e) {
        delegate.A(metadata)
    }

    /**
     * In exclusive mode this only re-anchors the position clock on the next buffer, and the
     * delegate is left untouched.
     */
    override fun B() {
        if (usbExclusive) {
            startPositionUs = -9223372036854775807L
            return
        }
        delegate.E = true
    }

    /**
     * The native stream receives the clamped volume, while the delegate receives the raw value.
     */
    override fun C(value: Float) {
        volume = value.coerceIn(0f, 1f)
        if (usbExclusive) {
            UsbExclusiveNative.nativeSetVolume(volume)
            return
        }
        delegate.C(value)
    }

    override fun D(format: U.s_2): e {
        return delegate.D(format)
    }

    /**
     * Playback has ended only when a drain was requested, no local bytes remain and the native
     * stream reports zero buffered frames.
     */
    override fun a(): Boolean {
        if (usbExclusive) {
            return drainRequested && !buffer.hasRemaining() && UsbExclusiveNative.nativeGetBufferedFrames() == 0L
        }
        return delegate.a()
    }

    override fun b() {
        playing = false
        if (usbExclusive) {
            UsbExclusiveNative.nativeSetPaused(true)
            return
        }
        delegate.b()
    }

    /**
     * Formats that qualify for exclusive output are accepted without asking the delegate.
     */
    override fun c(format: U.s_2): Boolean {
        return if (controller.exclusiveEnabled && isUsbExclusiveSupported(format)) {
            true
        } else {
            delegate.c(format)
        }
    }

    override fun d() {
        playing = true
        if (usbExclusive) {
            UsbExclusiveNative.nativeSetPaused(false)
            return
        }
        delegate.d()
    }

    override fun e(q: Q_2) {
        delegate.e(q)
    }

    override fun f(): Q_2 {
        return delegate.x
    }

    override fun flush() {
        if (usbExclusive) {
            buffer.clear()
            buffer.limit(0)
            startPositionUs = -9223372036854775807L
            drainRequested = false
            UsbExclusiveNative.nativeFlushStream()
            return
        }
        delegate.flush()
    }

    override fun g(format: U.s_2): Int {
        return if (controller.exclusiveEnabled && isUsbExclusiveSupported(format)) {
            2
        } else {
            delegate.g(format)
        }
    }

    override fun h() {
        delegate.h()
    }

    override fun i() {
        if (usbExclusive) {
            drainRequested = true
            return
        }
        delegate.i()
    }

    /**
     * Data is pending while bytes remain in the local buffer or frames remain buffered on the
     * native side.
     */
    override fun j(): Boolean {
        if (usbExclusive) {
            return buffer.hasRemaining() || UsbExclusiveNative.nativeGetBufferedFrames() > 0
        }
        return delegate.j()
    }

    override fun k(value: Int) {
        delegate.k(value)
    }

    override fun l(value: Int) {
        delegate.l(value)
    }

    override fun m(): Long {
        return delegate.m()
    }

    @Throws(w_2::class)
    override fun n(inputFormat: U.s_2, outputChannels: IntArray?) {
        if (controller.exclusiveEnabled && isUsbExclusiveSupported(inputFormat)) {
            val sr = inputFormat.G
            val ch = inputFormat.F
            val pcmEnc = inputFormat.H
            // bitDepth is the preferred depth passed to the native configure call. Float input
            // asks for 32. nativeStartStream runs only if nativeConfigureStream returned true,
            // because && short-circuits.
            val bitDepth = when (pcmEnc) {
                AudioFormat.ENCODING_PCM_16BIT -> 16
                AudioFormat.ENCODING_PCM_FLOAT -> 32
                AudioFormat.ENCODING_PCM_24BIT_PACKED -> 24
                AudioFormat.ENCODING_PCM_32BIT -> 32
                1610612736 -> 32
                else -> 24
            }
            val success = with(UsbExclusiveNative) {
                nativeConfigureStream(sr, ch, bitDepth) && nativeStartStream()
            }
            if (success) {
                usbExclusive = true
                sampleRate = sr
                encoding = pcmEnc
                startPositionUs = -9223372036854775807L
                drainRequested = false
                buffer.clear()
                buffer.limit(0)
                UsbExclusiveNative.nativeSetVolume(volume)
                // The native pause state follows playing, so configuring while paused does not
                // start output.
                UsbExclusiveNative.nativeSetPaused(!playing)
                // The FFT is configured for float input because s always feeds it converted float
                // samples. Failures here do not stop exclusive playback.
                runCatching {
                    fftProcessor.f(j_2(sr, ch, AudioFormat.ENCODING_PCM_FLOAT))
                    fftProcessor.c(k_2.b)
                }
                AudioLog.logDebug(
                    "UsbExclusive",
                    "AudioSink configured for USB exclusive: ${sr}Hz ${ch}ch enc=$pcmEnc (pref=${bitDepth}bit)",
                )
                return
            }
            AudioLog.logDebug(
                "UsbExclusive",
                "USB exclusive configure failed for ${sr}Hz ${ch}ch; falling back to DefaultAudioSink",
            )
        }
        // Any non-exclusive or failed format runs through the delegate from here on, and a running
        // exclusive stream is stopped so the device is not held.
        if (usbExclusive) UsbExclusiveNative.nativeStopStream()
        usbExclusive = false
        delegate.n(inputFormat, outputChannels)
    }

    override fun o(first: Int, second: Int) {
        delegate.o(first, second)
    }

    override fun p(m: d0.u_2) {
        delegate.m = m
    }

    override fun q(n: y_2) {
        delegate.n = n
    }

    override fun r(value: app.audio.dispatch.I) {
        delegate.r(value)
    }

    /**
     * Stops the native stream first when it is active. The delegate is released in both modes.
     */
    override fun release() {
        if (usbExclusive) {
            usbExclusive = false
            UsbExclusiveNative.nativeStopStream()
        }
        delegate.release()
    }

    /**
     * In exclusive mode, resets local state and stops the native stream, and returns without
     * resetting the delegate.
     */
    override fun reset() {
        if (usbExclusive) {
            buffer.clear()
            buffer.limit(0)
            startPositionUs = -9223372036854775807L
            drainRequested = false
            usbExclusive = false
            UsbExclusiveNative.nativeStopStream()
            return
        }
        delegate.reset()
    }

    @Throws(x_2::class)
    override fun s(presentationTimeUs: Long, input: ByteBuffer, flags: Int): Boolean {
        if (!usbExclusive) {
            return delegate.s(presentationTimeUs, input, flags)
        }
        // When the controller no longer allows exclusive output, the input is consumed and
        // discarded. Returning true tells the caller the buffer was handled.
        if (!controller.exclusiveEnabled) {
            input.position(input.limit())
            return true
        }

        // 1. Drain our float intermediate buffer first
        if (buffer.hasRemaining()) {
            val written = UsbExclusiveNative.nativeWriteFloatPcm(buffer, buffer.position(), buffer.remaining())
            // The position advances by the return value, which is treated as a byte count. A
            // result of 0 or less leaves all the bytes pending.
            if (written > 0) buffer.position(buffer.position() + written)
            if (buffer.hasRemaining()) return false // Native ring full, try again next block
        }

        // 2. Convert and process new input
        if (input.remaining() > 0) {
            // The first buffer after configure, flush or discontinuity anchors the position clock,
            // less the frames the native stream already counts, since its played count keeps running.
            if (startPositionUs == -9223372036854775807L) {
                // Example: presentationTimeUs 2,000,000, played 44,100, buffered 4,410 and
                // sampleRate 44,100 give 48,510 frames = 1,100,000 µs, so startPositionUs is
                // 900,000.
                startPositionUs = presentationTimeUs - (UsbExclusiveNative.nativeGetPlayedFrames() +
                    UsbExclusiveNative.nativeGetBufferedFrames()) * 1000000L / sampleRate
            }

            val converted = when (encoding) {
                AudioFormat.ENCODING_PCM_16BIT -> { // to float PCM
                    // Each 16-bit sample is read little-endian and divided by 32768, so 16384
                    // becomes 0.5 and -32768 becomes -1.0. The input's byte order is restored
                    // afterwards.
                    val samples = input.remaining() / 2
                    ensureBufferCapacity(samples * 4)
                    val oldOrder = input.order()
                    input.order(ByteOrder.LITTLE_ENDIAN)
                    for (i in 0 until samples) {
                        val s = input.getShort().toFloat()
                        buffer.putFloat(s / 32768.0f)
                    }
                    input.order(oldOrder)
                    buffer.flip()
                    buffer.remaining()
                }
                AudioFormat.ENCODING_PCM_FLOAT -> { // handed to native directly
                    // Float input is copied byte for byte, without any conversion.
                    ensureBufferCapacity(input.remaining())
                    buffer.put(input)
                    buffer.flip()
                    buffer.remaining()
                }
                AudioFormat.ENCODING_PCM_24BIT_PACKED -> { // to float PCM
                    val samples = input.remaining() / 3
                    ensureBufferCapacity(samples * 4)
                    // b3 comes from a signed get(), so shifting it by 16 carries the sign. Bytes
                    // 00 00 80 give -8388608, which is -1.0; bytes 00 00 40 give 4194304, which is
                    // 0.5.
                    for (i in 0 until samples) {
                        val b1 = input.get().toInt() and 0xFF
                        val b2 = input.get().toInt() and 0xFF
                        val b3 = input.get().toInt()
                        val int32 = b1 or (b2 shl 8) or (b3 shl 16)
                        buffer.putFloat(int32 / 8388608.0f)
                    }
                    buffer.flip()
                    buffer.remaining()
                }
                AudioFormat.ENCODING_PCM_32BIT -> { // to float PCM
                    val samples = input.remaining() / 4
                    ensureBufferCapacity(samples * 4)
                    val oldOrder = input.order()
                    input.order(ByteOrder.LITTLE_ENDIAN)
                    for (i in 0 until samples) {
                        val int32 = input.getInt()
                        // The division is done in double. Int.MIN_VALUE maps to -1.0 and
                        // Int.MAX_VALUE to just under 1.0.
                        buffer.putFloat((int32 / 2147483648.0).toFloat())
                    }
                    input.order(oldOrder)
                    buffer.flip()
                    buffer.remaining()
                }
                else -> {
                    // Other encodings are consumed without output, and the call still returns
                    // true.
                    input.position(input.limit())
                    0
                }
            }

            if (converted > 0) {
                runCatching {
                    // duplicate() shares the samples but has its own position, so the FFT read
                    // does not move buffer's position. duplicate() also starts big-endian, so the
                    // native order is set again.
                    val fftCopy = buffer.duplicate().order(ByteOrder.nativeOrder())
                    fftProcessor.g(fftCopy)
                }
                val written = UsbExclusiveNative.nativeWriteFloatPcm(buffer, buffer.position(), buffer.remaining())
                // After a partial write the rest stays in buffer, and the next call's step 1 must
                // drain it. This call still returns true because the input was fully moved into
                // buffer.
                if (written > 0) {
                    buffer.position(buffer.position() + written)
                }
            }
        }
        return true
    }

    override fun setPreferredDevice(info: AudioDeviceInfo?) {
        delegate.setPreferredDevice(info)
    }

    override fun t(value: Int) {
        delegate.t(value)
    }

    override fun u(z: Boolean): Long {
        if (usbExclusive) {
            // Only played frames are counted here, not buffered ones. Example: with
            // startPositionUs 900,000 and 88,200 frames played at 44,100 Hz, the result is
            // 2,900,000.
            if (startPositionUs == -9223372036854775807L || sampleRate <= 0) return Long.MIN_VALUE
            val elapsedFrames = UsbExclusiveNative.nativeGetPlayedFrames()
            return startPositionUs + (elapsedFrames * 1000000L / sampleRate)
        }
        return delegate.u(z)
    }

    override fun v() {
        delegate.v()
    }

    /**
     * The value is ignored in both modes and is not passed to the delegate.
     */
    override fun w(value: Long) {}

    override fun x(d: U.d_2) {
        delegate.x(d)
    }

    override fun y(z: Boolean) {
        delegate.y(z)
    }

    override fun z(h: X.H_2) {
        delegate.z(h)
    }

    companion object {
        @JvmStatic
        fun isUsbExclusiveSupported(format: U.s_2): Boolean {
            if (format.n != "audio/raw") return false
            if (format.G <= 0 || format.F <= 0) return false
            return format.H == AudioFormat.ENCODING_PCM_16BIT || format.H == AudioFormat.ENCODING_PCM_FLOAT ||
                format.H == AudioFormat.ENCODING_PCM_32BIT || format.H == AudioFormat.ENCODING_PCM_24BIT_PACKED
        }
    }
}
