/*
 * Builds the ordered renderer array for a player. The array holds a base video renderer, then any
 * VP9, AV1 and FFmpeg video renderers found by reflection, then two audio renderers, then text,
 * metadata and other renderers. Both audio renderers share one sink. That sink is built with a
 * processor chain of equalizer, reverb and FFT, and may be wrapped by USB and tap sinks depending
 * on the engine. The list order decides the index of each renderer in the returned array.
 */
package app.audio

import a.a_2
import android.content.Context
import android.os.Handler
import b0.f0_2
import c0.i0_2
import com.norsatix.audio_core.CppEqualizerProcessor
import com.norsatix.audio_core.RustReverbProcessor
import app.audio.dispatch.O_2
import app.audio.dispatch.S_2
import app.audio.dispatch.T_2

class ExtensionRenderersFactory(
    val context: Context,
    val equalizerProcessor: CppEqualizerProcessor,
    val reverbProcessor: RustReverbProcessor,
    val fftProcessor: FftProcessor,
    val engine: CrossfadeEngine
) : i0_2 {

    /**
     * Built once per factory and assigned to field c of the base video renderer builder on every
     * call to b.
     */
    val allocator = M.n_2(context, 0.toByte())
    /**
     * Any non-zero value turns on the extension video renderers and the FFmpeg audio renderer.
     * Only the value 2 moves where the extension video renderers are inserted.
     */
    val extensionMode = 1

    override fun a(renderer: c0.a_2) {
        renderer.h
    }

    override fun b(
        handler: Handler,
        videoRendererEventListener: c0.u_2,
        audioRendererEventListener: c0.u_2,
        textOutput: c0.u_2,
        metadataOutput: c0.u_2
    ): Array<c0.a_2> {
        val renderers = mutableListOf<c0.a_2>()
        // The same 5000 ms joining time and frame count of 50 go to the base builder and to each
        // extension constructor.
        val allowedVideoJoiningTimeMs = 5000L
        val maxFrames = 50

        o0.i_2(context).apply {
            c = allocator
            d = allowedVideoJoiningTimeMs
            e = handler
            f = videoRendererEventListener
            g = maxFrames
            // The first check gets false once b is true, and the line below sets b, so building
            // twice through one builder feeds false. The second check is false when exactly one of
            // handler e and listener f is set.
            a_2.s(!b)
            a_2.s(e == null && f == null || e != null && f != null)
            b = true
        }
            .let { o0.k_2(it) }
            .also(renderers::add)

        // Runs after the base video renderer is in the list, so extension renderers are placed
        // relative to it.
        addExtensionVideoRenderers(handler, videoRendererEventListener, allowedVideoJoiningTimeMs, maxFrames, renderers)

        // Reassigned as wrappers are added, so the audio renderers below get the outermost sink.
        var audioSink: app.audio.dispatch.A_2

        O_2(context).apply {
            // The order of the array is the order of processors in the chain: equalizer, reverb,
            // then FFT.
            c = app.audio.dispatch.G_2(arrayOf(equalizerProcessor, reverbProcessor, fftProcessor))
            a_2.s(!d)
            d = true
            if (c == null) {
                c = app.audio.dispatch.G_2(arrayOf<V.m_2>())
            }
            // When f is unset, it is built from g and e, with defaults filled in first. When f was
            // already set, the checks below require g and e to be unset.
            if (f == null) {
                if (g == null) {
                    g = f0_2(context, 11)
                }
                if (e == null) {
                    e = T_2.a
                }
                val providerSettings = DataHolder(context)
                val defaults = if (context != null) null else b
                val holderContext = providerSettings.context as Context?
                if (holderContext == null) {
                    providerSettings.defaults = defaults
                }
                val factory = g
                providerSettings.factory = factory
                providerSettings.provider = e
                if (factory == null) {
                    providerSettings.factory = f0_2(holderContext, 11)
                }
                f = app.audio.dispatch.I(providerSettings)
            } else {
                a_2.s(g == null)
                a_2.s(e == null)
            }
            val builtSink = S_2(this)
            audioSink = builtSink
            // The USB wrapper is applied before the tap. With both present the result is
            // TappedAudioSink(UsbExclusiveAudioSink(builtSink)).
            engine.usbController?.let { audioSink = UsbExclusiveAudioSink(builtSink, it, fftProcessor) }

            val sinkListener = engine.sinkListener
            if (sinkListener != null) {
                audioSink = TappedAudioSink(audioSink, sinkListener, fftProcessor)
            }
        }

        // Both audio renderers receive the same sink instance.
        EffectsAudioRenderer(context, handler, audioRendererEventListener, audioSink).also(renderers::add)
        if (extensionMode != 0) {
            androidx.media3.decoder.ffmpeg.c_2(handler, audioRendererEventListener, audioSink).also(renderers::add)
        }

        k0.e(textOutput, handler.looper).also(renderers::add)
        i0.b_2(metadataOutput, handler.looper).also(renderers::add)
        i0.b_2(metadataOutput, handler.looper).also(renderers::add)
        p0.b_2().also(renderers::add)
        g0.f_2(M.n_2(context, 2)).also(renderers::add)

        // With extensionMode 1 and no extension classes found, the array has 8 renderers. Each
        // loaded extension video renderer adds one more after index 0.
        return renderers.toTypedArray()
    }

    /**
     * Tries the VP9, AV1 and FFmpeg video renderers in that order. A ClassNotFoundException is
     * skipped. Any other failure, such as a missing matching constructor, stops the build with
     * IllegalStateException.
     */
    private fun addExtensionVideoRenderers(
        handler: Handler,
        videoRendererEventListener: c0.u_2,
        allowedVideoJoiningTimeMs: Long,
        maxFrames: Int,
        renderers: MutableList<c0.a_2>,
    ) {
        if (extensionMode != 0) {
            // Starts at the current list size, which is 1 after the base video renderer, so
            // extensions go right after it. Mode 2 uses index 0 instead, placing them before it.
            // Each success increments the index, so loaded renderers keep the VP9, AV1, FFmpeg
            // order.
            var extensionRendererIndex = renderers.size
            if (extensionMode == 2) {
                extensionRendererIndex--
            }

            try {
                val libvpxVideoRenderer = Class.forName("androidx.media3.decoder.vp9.LibvpxVideoRenderer")
                // getConstructor needs the exact parameter types (long, Handler, o0.H_2, int). A
                // NoSuchMethodException lands in the generic catch.
                val constructor = libvpxVideoRenderer.getConstructor(Long::class.javaPrimitiveType, Handler::class.java, o0.H_2::class.java, Int::class.javaPrimitiveType)
                val renderer = constructor.newInstance(allowedVideoJoiningTimeMs, handler, videoRendererEventListener, maxFrames) as c0.a_2
                renderers.add(extensionRendererIndex++, renderer)
                X.a_2.C("DefaultRenderersFactory", "Loaded LibvpxVideoRenderer.")
            } catch (e: ClassNotFoundException) {
                // Extension not bundled.
            } catch (e: Exception) {
                throw IllegalStateException("Error instantiating VP9 extension", e)
            }

            try {
                val renderer = Class.forName("androidx.media3.decoder.av1.Libdav1dVideoRenderer")
                    .getConstructor(Long::class.javaPrimitiveType, Handler::class.java, o0.H_2::class.java, Int::class.java)
                    .newInstance(allowedVideoJoiningTimeMs, handler, videoRendererEventListener, maxFrames) as c0.a_2
                renderers.add(extensionRendererIndex++, renderer)
                X.a_2.C("DefaultRenderersFactory", "Loaded Libdav1dVideoRenderer.")
            } catch (e: ClassNotFoundException) {
                // Extension not bundled.
            } catch (e: Exception) {
                throw IllegalStateException("Error instantiating AV1 extension", e)
            }

            try {
                val renderer = androidx.media3.decoder.ffmpeg.a_2::class.java
                    .getConstructor(Long::class.javaPrimitiveType, Handler::class.java, o0.H_2::class.java, Int::class.javaPrimitiveType)
                    .newInstance(allowedVideoJoiningTimeMs, handler, videoRendererEventListener, maxFrames) as c0.a_2
                renderers.add(extensionRendererIndex++, renderer)
                X.a_2.C("DefaultRenderersFactory", "Loaded FfmpegVideoRenderer.")
            } catch (e: ClassNotFoundException) {
                // Extension not bundled.
            } catch (e: Exception) {
                throw IllegalStateException("Error instantiating FFmpeg extension", e)
            }
        }
    }
}
