package com.norsatix.audio_core

import android.media.AudioFormat
import app.audio.AudioLog
import V.j_2
import V.n_2
import java.nio.ByteBuffer

/**
 * Audio processor that runs the C++ equalizer.
 * Output: 32-bit float PCM. If input is 16-bit, it is converted to float.
 */
class CppEqualizerProcessor : n_2() {
    /** 0 means no native instance. */
    @JvmField var nativeHandle: Long = nativeCreate()
    @JvmField var configured = false

    private companion object {
        init {
            try {
                System.loadLibrary("audio_core")
            } catch (e: Throwable) {
                AudioLog.logDebug("CppEqualizer", "Note: System.loadLibrary(audio_core): ${e.message}")
            }
        }
    }

    override fun i(inputAudioFormat: j_2): j_2 {
        val enc = inputAudioFormat.c
        if ((enc != AudioFormat.ENCODING_PCM_16BIT && enc != AudioFormat.ENCODING_PCM_FLOAT) ||
            inputAudioFormat.b <= 0 || inputAudioFormat.a <= 0
        ) {
            throw V.l(inputAudioFormat)
        }
        if (nativeHandle != 0L) nativeInit(nativeHandle, inputAudioFormat.a.toFloat(), inputAudioFormat.b)
        configured = true
        return j_2(inputAudioFormat.a, inputAudioFormat.b, AudioFormat.ENCODING_PCM_FLOAT)
    }

    override fun l() {
        configured = false
    }

    override fun g(inputBuffer: ByteBuffer) {
        val ch = b.b
        if (!inputBuffer.hasRemaining() || !configured || nativeHandle == 0L || ch <= 0) return
        val remaining = inputBuffer.remaining()
        val pcm16 = b.c == AudioFormat.ENCODING_PCM_16BIT
        val n = if (pcm16) remaining / 2 else remaining / 4
        val out = m(n * 4)
        if (pcm16) {
            val shorts = inputBuffer.asShortBuffer()
            for (i in 0 until n) out.putFloat(shorts.get().toFloat() / 32768f)
            inputBuffer.position(inputBuffer.position() + remaining)
        } else {
            out.put(inputBuffer)
        }
        nativeProcess(nativeHandle, out, n / ch, ch)
        out.flip()
    }

    fun release() {
        if (nativeHandle != 0L) {
            nativeDestroy(nativeHandle)
            nativeHandle = 0L
        }
    }

    private external fun nativeCreate(): Long
    private external fun nativeDestroy(handle: Long)
    private external fun nativeInit(handle: Long, sampleRate: Float, channels: Int)
    private external fun nativeProcess(handle: Long, floatBuffer: ByteBuffer, frameCount: Int, channels: Int)
}
