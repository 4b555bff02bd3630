/*
 * Dispatches by taskId to one of many unrelated actions, each casting target to the type that
 * branch needs; a target of the wrong type throws ClassCastException. The two secondary
 * constructors fix the id at 7 and 19. ResultWrapper posts id 0 on the main looper, so its
 * notImplemented reaches the wrapped result there.
 */
package app.audio

import U.m0_2
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.os.Trace
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import b0.c0_2
import b0.f0_2
import b0.g0_2
import b0.k0_2
import b0.z0_2
import com.google.common.collect.ImmutableList
import media.callbacks.U_2
import media.callbacks.l0_2
import media.callbacks.q0_2
import c0.d0_2
import com.ryanheise.audioservice.AudioService
import app.audio.dispatch.S_2
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.common.MethodChannel
import java.util.Locale

/**
 * taskId picks the branch in run, and target must match the cast in that branch.
 */
class TaskRunnable(
    val taskId: Int,
    val target: Any
) : Runnable {

    /**
     * Always builds task 7 with owner as target, so run calls owner.h.j().
     */
    constructor(owner: b0.D_2, callback: b0.C_2) : this(7, owner)

    /**
     * Always builds task 19 with message as target, so run goes to deliverMessage.
     */
    constructor(source: c0.H_2, message: d0_2) : this(19, message)

    /**
     * Returns early when observer.a.get() is null. Under the meter lock it acts only when the
     * previous type is 0 or meter.e is true, and it returns early if the type is unchanged and
     * meter.o is already set.
     */
    private fun onNetworkTypeChanged() {
        val observer = target as X.w_2
        val listener = observer.a.get() as m0.e? ?: return
        val networkType = observer.c.b()
        val meter = listener.a
        synchronized(meter) {
            val previousType = meter.n
            if (previousType == 0 || meter.e) {
                if (previousType == networkType && meter.o != null) {
                    return
                }
                meter.n = networkType
                // Types 0, 1 and 8 store the new type but skip the country lookup, the report and
                // the counter resets.
                if (networkType != 1 && networkType != 0 && networkType != 8) {
                    if (meter.o == null) {
                        val context = meter.a
                        val telephonyManager =
                            if (context != null) context.getSystemService("phone") as TelephonyManager? else null
                        val networkCountryIso = telephonyManager?.networkCountryIso
                        // An empty country from the telephony service counts as missing, so the
                        // default locale's country is used instead.
                        meter.o = if (telephonyManager != null && !TextUtils.isEmpty(networkCountryIso)) {
                            l1.a_2.c0(networkCountryIso)
                        } else {
                            l1.a_2.c0(Locale.getDefault().country)
                        }
                    }
                    meter.l = meter.a(networkType)
                    val now = SystemClock.elapsedRealtime()
                    // Example: with g above 0, h of 1000 and now of 3500, the report gets 2500.
                    // With g at 0 it gets 0.
                    meter.b(if (meter.g > 0) (now - meter.h).toInt() else 0, meter.i, meter.l)
                    meter.h = now
                    meter.i = 0L
                    meter.k = 0L
                    meter.j = 0L
                    val percentile = meter.f
                    percentile.a.clear()
                    percentile.c = -1
                    percentile.d = 0
                    percentile.e = 0
                }
            }
        }
    }

    private fun reportMuxerTimeout() {
        val pipeline = (target as F2.b_2).h as q0_2
        val timeoutMs = pipeline.e
        synchronized(b0.i_2::class.java) {}
        val exception = IllegalStateException(
            "Abort: no output sample written in the last $timeoutMs milliseconds. DebugTrace: \"Tracing disabled\""
        )
        // Reported with code 7002; the message includes timeout e in milliseconds.
        pipeline.s.d(U_2("Muxer error", exception, 7002, 0))
    }

    /**
     * message.a(true) runs in finally, so it runs even when delivery throws. A c0.j_2 from
     * delivery is logged and rethrown wrapped in RuntimeException.
     */
    private fun deliverMessage() {
        val message = target as d0_2
        try {
            synchronized(message) {}
            try {
                message.a_3.b(message.c, message.d)
            } finally {
                message.a(true)
            }
        } catch (e: c0.j_2) {
            X.a_2.s("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
            throw RuntimeException(e)
        }
    }

    /**
     * Nothing happens while m is true. After decrementing, a positive l does nothing, a negative l
     * stores an IllegalStateException in n, and exactly zero calls decoder.a(). Example: l of 1
     * becomes 0 and calls a(); l of 0 becomes -1 and stores the error.
     */
    private fun decrementPendingCount() {
        val decoder = target as h0.f_2
        synchronized(decoder.a) {
            if (!decoder.m) {
                decoder.l -= 1L
                val remaining = decoder.l
                if (remaining > 0L) {
                    return
                }
                if (remaining < 0L) {
                    val error = IllegalStateException()
                    // Locking decoder.a again while already holding it is allowed, because JVM
                    // monitors are reentrant.
                    synchronized(decoder.a) {
                        decoder.n = error
                    }
                    return
                }
                decoder.a()
            }
        }
    }

    override fun run() {
        when (taskId) {
            0 -> (target as ResultWrapper).result.notImplemented()
            1 -> ((target as A2.a_2).b.f as FlutterJNI).prefetchDefaultFontManager()
            2 -> {
                val loader = target as M.q_2
                // Gives up before fetching when n is null.
                synchronized(loader.j) {
                    if (loader.n == null) return
                }
                // Any exception thrown in this block goes to onFailure. That includes the non-zero
                // status and the unopened file. onFailure passes the error to n.R, so b() is
                // called on both paths.
                runCatching {
                    loader.c().also { fetchFonts ->
                        if (fetchFonts.f == 2) {
                            synchronized(loader.j) {}
                        }
                        // Any non-zero status aborts; for example, f of 2 gives the message "(2)".
                        if (fetchFonts.f != 0) {
                            throw RuntimeException("fetchFonts result is not OK. (${fetchFonts.f})")
                        }

                        // Each Trace section is closed in a finally block, so begin and end calls
                        // stay paired and nested even when creation throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val repo = try {
                            Trace.beginSection(V.h_2.Y("TypefaceCompat.createFromFontInfo"))
                            val typeface = try {
                                t.d_2.a.A(loader.g, arrayOf(fetchFonts), 0)
                            } finally {
                                Trace.endSection()
                            }
                            val buffer = b3.c_2.u0(loader.g, fetchFonts.a)

                            if (buffer == null || typeface == null) {
                                throw RuntimeException("Unable to open file.")
                            }
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            try {
                                DataHolder(typeface, V.h_2.J(buffer))
                            } finally {
                                Trace.endSection()
                            }
                        } finally {
                            Trace.endSection()
                        }
                        // n is read again with a safe call because the lock was released after the
                        // first check.
                        synchronized(loader.j) {
                            loader.n?.S(repo)
                        }
                        loader.b()
                    }
                }.onFailure { error ->
                    synchronized(loader.j) {
                        loader.n?.R(error)
                    }
                    loader.b()
                }
            }
            3 -> {
                val state = target as V.b_2
                if (state.c.g) state.a.g.S(3, false)
            }
            4 -> onNetworkTypeChanged()
            5 -> (target as MethodChannel.Result).notImplemented()
            6 -> {
                val owner = target as androidx.lifecycle.y_2
                val registry = owner.l
                // Example: h and g both 0 sends ON_PAUSE and then ON_STOP in one run. If h is 1
                // and i is false, nothing is sent.
                if (owner.h == 0) {
                    owner.i = true
                    registry.e(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.g == 0 && owner.i) {
                    registry.e(Lifecycle.Event.ON_STOP)
                    owner.j = true
                }
            }
            7 -> (target as b0.D_2).h.j()
            8 -> (target as m0_2).q()
            9 -> {
                val holder = target as b0.H_2
                (holder.g as z0_2).f(b0.F_2(holder, 1), true)
            }
            10 -> {
                val videoGraph = target as g0_2
                try {
                    videoGraph.c.L(X.a_2.w())
                } catch (e: Exception) {
                    X.a_2.s("MultiInputVG", "Error releasing GlObjectsProvider", e)
                }
            }
            11 -> {
                val graph = (target as c0_2).h
                graph.e.e(graph.t)
            }
            12 -> {
                val task = target as k0_2
                val owner = task.i as b0.m0_2
                owner.d.e(task.h)
            }
            13 -> {
                val frameSource = target as b1.m0_2
                // Passes a 1x1 ARGB_8888 bitmap holding one black pixel.
                frameSource.i(Bitmap.createBitmap(intArrayOf(Color.BLACK), 1, 1, Bitmap.Config.ARGB_8888))
            }
            14 -> {
                val task = target as b1.k0_2
                task.b()
            }
            15 -> {
                val frameTask = target as l0_2
                try {
                    if (!frameTask.d.B) {
                        frameTask.d.h()
                        frameTask.c += frameTask.d.D
                        frameTask.d.t.release()
                        val pipeline = frameTask.d
                        pipeline.r = false
                        // The index wraps at the list size and x counts the wraps. Example: with 3
                        // items, s goes from 2 to 3, then resets to 0 and x grows by one.
                        pipeline.s++
                        val items: ImmutableList<*> = pipeline.g
                        if (pipeline.s == items.size) {
                            pipeline.s = 0
                            pipeline.x++
                        }
                        val item = items.get(pipeline.s) as media.callbacks.B_2
                        val factory: f0_2 = frameTask.d.i
                        // A thread without a looper throws NullPointerException here. That is a
                        // RuntimeException, so it is reported through d.c with code 1000.
                        val looper = Looper.myLooper()!!
                        frameTask.d.t = factory.p(item, looper, frameTask.d, frameTask.d.j)
                        frameTask.d.t.start()
                    }
                } catch (e: RuntimeException) {
                    frameTask.d.c(U_2.a(e, 1000))
                }
            }
            // quitSafely lets messages that are already due finish before the thread's looper
            // stops.
            16 -> (target as HandlerThread).quitSafely()
            17 -> reportMuxerTimeout()
            18 -> {
                val player = target as c0.z_2

                val listeners = player.D
                val context = player.f
                val generateAudioSessionId = V.h_2.u(context).generateAudioSessionId()

                // A result of -1 is stored as 0. The chosen id is written to listeners.f before
                // the dispatch.
                val sessionId = (if (generateAudioSessionId == -1) {
                    0
                } else {
                    generateAudioSessionId
                }).also { listeners.f = it }

                val api = X.b_2(listeners, sessionId, 0)
                val laneState = listeners.c as X.J_2
                // Dispatches only while the thread of laneState's looper is alive.
                if (laneState.a_3.looper.thread.isAlive) {
                    laneState.d(api)
                }
            }
            19 -> deliverMessage()
            20 -> {
                val collector = target as d0.o_2
                collector.J(collector.E(), 1028, b0.a_2(17))
                collector.f.d()
            }
            21 -> {
                val listenerSet = target as X.u_2
                listenerSet.e(-1, b0.a_2(26))
            }
            22 -> {
                val sink = target as S_2
                // Acts only once a0 reaches 300000, then resets a0 to 0.
                if (sink.a0 >= 300_000L) {
                    sink.n.i()
                    sink.a0 = 0L
                }
            }
            23 -> decrementPendingCount()
            24 -> {
                val toolbar = target as Toolbar
                val presenter = toolbar.P
                presenter?.h?.collapseActionView()
            }
            25 -> (target as io.flutter.plugin.platform.k_2).c(false)
            26 -> {
                val owner = target as a2.b_2
                owner.b.b()
            }
            27 -> {
                val service = target as AudioService
                // Posts notification id 1124 only while service.z is true.
                if (service.z) {
                    (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        .notify(1124, service.g())
                }
            }
            28 -> {
                val queue = target as m2.e
                val pending = queue.f
                // Runs queued tasks in order and stops when the list is empty or queue.l becomes
                // non-null. A task is removed only after it runs, so one that throws stays at the
                // head.
                while (pending.isNotEmpty() && queue.l == null) {
                    val task = pending[0] as n2.d_2
                    task.a.run()
                    pending.removeAt(0)
                }
            }
            else -> (target as o0.c_2).h.e()
        }
    }
}
