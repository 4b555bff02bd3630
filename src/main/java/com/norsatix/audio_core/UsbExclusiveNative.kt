package com.norsatix.audio_core

import app.audio.AudioLog
import java.nio.ByteBuffer

/**
 * The native USB DAC driver: registers the device's descriptor and runs the exclusive PCM stream.
 */
object UsbExclusiveNative {
    init {
        try {
            System.loadLibrary("audio_core")
        } catch (e: Throwable) {
            AudioLog.logDebug("UsbExclusive", "Note: System.loadLibrary(audio_core): ${e.message}")
        }
    }

    @JvmStatic external fun nativeRegisterDevice(fd: Int, vendorId: Int, productId: Int, label: String): String
    @JvmStatic external fun nativeClearDevice()
    @JvmStatic external fun nativeGetStatusJson(): String
    @JvmStatic external fun nativeConfigureStream(sampleRate: Int, channels: Int, bitDepth: Int): Boolean
    @JvmStatic external fun nativeStartStream(): Boolean
    @JvmStatic external fun nativeStopStream()
    @JvmStatic external fun nativeFlushStream()
    @JvmStatic external fun nativeSetPaused(paused: Boolean)
    @JvmStatic external fun nativeSetVolume(volume: Float)
    @JvmStatic external fun nativeWriteFloatPcm(buffer: ByteBuffer, offset: Int, length: Int): Int
    @JvmStatic external fun nativeGetBufferedFrames(): Long
    @JvmStatic external fun nativeGetPlayedFrames(): Long
}
