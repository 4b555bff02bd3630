/*
 * Wraps a native reverb behind the n_2 processor interface. i checks the incoming format, sets up
 * the native instance and reports float output. g converts each input buffer to float samples in a
 * new output buffer, then has the native side process them in place. l clears configured so g does
 * nothing until i runs again. Settings live in fields, so setConfig works at any time and i
 * reapplies them.
 */
package com.norsatix.audio_core

import android.media.AudioFormat
import app.audio.AudioLog
import V.j_2
import V.n_2
import java.nio.ByteBuffer

/**
 * Audio processor that runs the Rust reverb.
 * Output: 32-bit float PCM. If input is 16-bit, it is converted to float.
 */
class RustReverbProcessor : n_2() {
    /**
     * Zero means there is no native instance, either because nativeCreate returned zero or because
     * release has run; each native call checks this first.
     */
    @JvmField var nativeHandle: Long = 0
    @JvmField var configured = false

    // Cached config values
    @JvmField var freezeMode = false
    @JvmField var mode = 0
    @JvmField var roomSize = 0.90f
    @JvmField var damping = 0.22f
    @JvmField var wetLevel = 0.70f
    @JvmField var dryLevel = 0.50f
    @JvmField var width = 0.85f
    @JvmField var preDelay = 3.02f
    @JvmField var bypass = false

    init {
        nativeHandle = nativeCreate()
    }

    private companion object {
        /**
         * This runs when the class is first initialized, so the library is loaded before any
         * instance calls nativeCreate; a load failure is only logged.
         */
        init {
            try {
                System.loadLibrary("audio_core")
            } catch (e: Throwable) {
                AudioLog.logDebug("RustReverb", "Note: System.loadLibrary(audio_core): ${e.message}")
            }
        }
    }

    override fun i(inputAudioFormat: j_2): j_2 {
        val enc = inputAudioFormat.c
        val sr = inputAudioFormat.a
        val ch = inputAudioFormat.b
        if ((enc != AudioFormat.ENCODING_PCM_16BIT && enc != AudioFormat.ENCODING_PCM_FLOAT) ||
            ch <= 0 || sr <= 0
        ) {
            throw V.l(inputAudioFormat)
        }

        if (nativeHandle != 0L) {
            nativeInit(nativeHandle, sr.toFloat(), ch)
            // Pushing the cached settings right after init means values given to setConfig before
            // configuration take effect on this native setup.
            nativeSetConfig(nativeHandle, freezeMode, mode, roomSize, damping, wetLevel, dryLevel, width, preDelay, bypass)
        }

        configured = true
        return j_2(sr, ch, AudioFormat.ENCODING_PCM_FLOAT)
    }

    override fun j() {}

    override fun l() {
        configured = false
    }

    override fun g(inputBuffer: ByteBuffer) {
        if (!inputBuffer.hasRemaining() || !configured || nativeHandle == 0L) return

        val enc = b.c
        val ch = b.b
        if (ch <= 0) return

        val remaining = inputBuffer.remaining()
        // This is a sample count, not a frame count: 4096 bytes of 16-bit input give 2048 samples,
        // so the output needs 8192 bytes.
        val n = if (enc == AudioFormat.ENCODING_PCM_16BIT) remaining / 2 else remaining / 4

        // The output buffer always holds float32 samples
        val out = m(n * 4)

        // Convert to float32 if needed
        if (enc == AudioFormat.ENCODING_PCM_16BIT) {
            val shortBuf = inputBuffer.asShortBuffer()
            for (i in 0 until n) {
                // Dividing by 32768 maps the full 16-bit range to float: -32768 becomes -1.0 and
                // 16384 becomes 0.5.
                val s = shortBuf.get().toFloat() / 32768f
                out.putFloat(s)
            }
            // Reading through the short view does not move inputBuffer's own position, so it is
            // advanced by hand to mark all input as consumed.
            inputBuffer.position(inputBuffer.position() + remaining)
        } else {
            // assume float32
            out.put(inputBuffer)
        }

        // Process in place
        val handle = nativeHandle
        if (handle != 0L) {
            // The frame count is samples per channel: 2048 stereo samples give 1024 frames.
            nativeProcess(handle, out, n / ch, ch)
        }

        out.flip()
    }

    fun release() {
        if (nativeHandle != 0L) {
            // Zeroing the handle keeps a second release from freeing it again and makes i, g and
            // setConfig skip their native calls.
            nativeDestroy(nativeHandle)
            nativeHandle = 0L
        }
    }

    fun setConfig(freezeMode: Boolean, mode: Int, roomSize: Float, damping: Float,
                  wetLevel: Float, dryLevel: Float, width: Float, preDelay: Float, bypass: Boolean) {
        this.freezeMode = freezeMode
        this.mode = mode
        this.roomSize = roomSize
        this.damping = damping
        this.wetLevel = wetLevel
        this.dryLevel = dryLevel
        this.width = width
        this.preDelay = preDelay
        this.bypass = bypass
        if (nativeHandle != 0L) {
            nativeSetConfig(nativeHandle, freezeMode, mode, roomSize, damping, wetLevel, dryLevel, width, preDelay, bypass)
        }
    }

    private external fun nativeCreate(): Long
    private external fun nativeDestroy(handle: Long)
    private external fun nativeInit(handle: Long, sampleRate: Float, channels: Int)
    private external fun nativeProcess(handle: Long, floatBuffer: ByteBuffer, frameCount: Int, channels: Int)
    private external fun nativeSetConfig(
        handle: Long,
        freezeMode: Boolean,
        mode: Int,
        roomSize: Float,
        damping: Float,
        wetLevel: Float,
        dryLevel: Float,
        width: Float,
        preDelay: Float,
        bypass: Boolean,
    )
}
