/*
 * Drives several TaskRunnable kinds, chosen by the first constructor argument, against hand-set
 * object state and checks the fields each run leaves behind. The network tests share a recording
 * Meter and the network helper, which fakes the active connection before the observer is handed
 * the context. Later runs there show that the meter takes only the first real change. The other
 * tests trace a lifecycle step, a wrapping sequence counter, errors from a failed switch and a
 * muxer timeout, a pending counter, and a task queue that stops once a failure is stored.
 */
package app.audio

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import androidx.lifecycle.Lifecycle.Event.ON_PAUSE
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import com.google.common.collect.ImmutableList
import media.callbacks.B_2
import media.callbacks.U_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val context = RuntimeEnvironment.getApplication()

    class Meter(reset: Boolean) : m0.e.Meter(RuntimeEnvironment.getApplication(), reset) {
        val reports = mutableListOf<List<Long>>()
        // Records every report as longs in call order, so a test can check both the values and how
        // many arrived.
        override fun b(elapsedMs: Int, bytes: Long, bitrate: Long) { reports += listOf(elapsedMs.toLong(), bytes, bitrate) }
    }

    /**
     * The lambda runs each runnable it is handed at once on the calling thread, so work the
     * observer hands off is done before the assertions.
     */
    private fun network(type: Int?, meter: Meter) = X.x_2 { it.run() }.let { observer ->
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })
        // The connection is faked before c(context) is called, so the observer reads the new
        // state.
        observer.c(context)
        TaskRunnable(4, X.w_2(m0.e(meter), observer))
    }

    @Test fun networkChangeResetsTheMeterOnce() {
        // The country code is set in lower case, and the assertion expects it upper-cased as FR.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("fr")
        // Seeds the meter so the first change has something to report. h is set 250 ms in the past
        // and i is 100, so the report comes back as (250, 100, 500000), where 500000 is
        // estimates[6] for the new n of 6.
        val meter = Meter(false).apply { estimates[6] = 500_000L; g = 1; h = SystemClock.elapsedRealtime() - 250; i = 100; j = 5; k = 7; f.a += 1; f.c = 3 }
        network(ConnectivityManager.TYPE_MOBILE, meter).run()
        assertEquals(listOf(6, "FR", 500_000L, listOf(listOf(250L, 100L, 500_000L))), listOf(meter.n, meter.o, meter.l, meter.reports))
        // After the report the counters are zero, h has moved to now, f.a is empty and f.c is -1.
        assertEquals(listOf<Any?>(SystemClock.elapsedRealtime(), 0L, 0L, 0L, 0, -1), listOf(meter.h, meter.i, meter.j, meter.k, meter.f.a.size, meter.f.c))
        meter.i = 9
        network(ConnectivityManager.TYPE_MOBILE, meter).run() // same type, country known
        network(ConnectivityManager.TYPE_WIFI, meter).run() // later changes not allowed
        // i keeps the 9 set above and only one report exists, so neither later run touched the
        // meter.
        assertEquals(listOf<Any?>(6, 9L, 1), listOf(meter.n, meter.i, meter.reports.size))
    }

    @Test fun offlineTypeIsOnlyRecordedAndTheLocaleGivesTheCountry() {
        val meter = Meter(true).apply { l = 42 }
        // With no connection, n becomes 1 and o stays null, while l keeps the seeded 42.
        network(null, meter).run()
        assertEquals(listOf<Any?>(1, null, 42L), listOf(meter.n, meter.o, meter.l))
        // The first real network then takes the country from the default locale, upper-cased, and
        // reports (0, 0, 1000000) because nothing was measured yet.
        network(ConnectivityManager.TYPE_WIFI, meter).run()
        assertEquals(listOf(2, java.util.Locale.getDefault().country.uppercase(), 1_000_000L, listOf(listOf(0L, 0L, 1_000_000L))),
            listOf(meter.n, meter.o, meter.l, meter.reports))
        // Emptying a on the wrapped target leaves the run nothing to update, so n stays 2.
        val gone = network(ConnectivityManager.TYPE_MOBILE, meter).also { (it.target as X.w_2).a.clear() }
        gone.run()
        assertEquals(2, meter.n)
    }

    @Test fun lifecyclePausesBeforeItStops() {
        // Each case sets h, g and the paused flag, clears j, runs step 6, and returns the events
        // seen plus i and j afterwards.
        fun run(h: Int, g: Int, paused: Boolean) = androidx.lifecycle.y_2().apply { this.h = h; this.g = g; i = paused; j = false }
            .also { TaskRunnable(6, it).run() }.let { listOf(it.l.events, it.i, it.j) }
        // Traced cases: h=0 and g=0 pauses and then stops; g=1 only pauses; h=1 on an already
        // paused object only stops; h=1 while not paused sends nothing and changes neither flag.
        assertEquals(listOf(listOf(ON_PAUSE, ON_STOP), true, true), run(0, 0, false))
        assertEquals(listOf(listOf(ON_PAUSE), true, false), run(0, 1, false))
        assertEquals(listOf(listOf(ON_STOP), true, true), run(1, 0, true))
        assertEquals(listOf(emptyList<Any>(), false, false), run(1, 0, false))
    }

    /**
     * Builds a two-item sequence whose position s starts at index, with D set to 1000 and the
     * current item started through p.
     */
    private fun sequence(index: Int) = List(2) { B_2() }.let { items ->
        val first = b0.f0_2(null, null).p(items[index], Looper.getMainLooper(), Any(), null)
        media.callbacks.l0_2.Sequence(ImmutableList.copyOf(items), b0.f0_2(null, null), null, first).apply { s = index; D = 1000 }
    }

    @Test fun nextItemWrapsAndCountsPasses() {
        val task = media.callbacks.l0_2(sequence(0)).apply { c = 500 }
        val first = task.d.t
        TaskRunnable(15, task).run()
        // One run moves s from 0 to 1, adds D to c (500 to 1500), keeps x at 0 and releases the
        // previous item.
        assertEquals(listOf(1, 0, 1500L, true, false), listOf(task.d.s, task.d.x, task.c, first.released, task.d.r))
        TaskRunnable(15, task).run()
        // The second run wraps s back to 0, counts one full pass in x, raises c to 2500, and
        // starts a new item for g[0].
        assertEquals(listOf(0, 1, 2500L, task.d.g[0], true), listOf(task.d.s, task.d.x, task.c, task.d.t.item, task.d.t.started))
        task.d.B = true
        TaskRunnable(15, task).run()
        // With B set, a further run leaves s at 0 instead of advancing it to 1.
        assertEquals(0, task.d.s)
    }

    @Test fun switchFailureIsReportedAsError1000() {
        val task = media.callbacks.l0_2(sequence(0))
        Thread { TaskRunnable(15, task).run() }.apply { start(); join() } // no Looper there
        // The failure is stored on d.error with code 1000 instead of escaping the thread, and the
        // original NullPointerException is kept as its cause.
        assertEquals(1000, task.d.error!!.errorCode)
        assertTrue(task.d.error!!.cause is NullPointerException)
    }

    @Test fun muxerTimeoutReports7002() {
        var error: U_2? = null
        // The callback receives a 7002 error whose cause message names the same 10000 ms limit
        // that was given to q0_2.
        TaskRunnable(17, F2.b_2(media.callbacks.q0_2(10_000L) { error = it })).run()
        assertEquals(listOf("Muxer error", 7002), listOf(error!!.message, error!!.errorCode))
        assertEquals("Abort: no output sample written in the last 10000 milliseconds. DebugTrace: \"Tracing disabled\"", error!!.cause!!.message)
    }

    @Test fun pendingCountFlushesAtZeroOnly() {
        fun run(count: Long, shutDown: Boolean = false) = object : h0.f_2() {
            var flushed = 0
            override fun a() { flushed++ }
        }.apply { l = count; m = shutDown }.also { TaskRunnable(23, it).run() }.let { listOf(it.l, it.flushed, it.n?.javaClass) }
        // Counting down from 2 or 1 calls a() only when the count lands on 0. From 0 it goes to -1
        // and stores an IllegalStateException. With m set, the count is left unchanged.
        assertEquals(listOf<Any?>(1L, 0, null), run(2))
        assertEquals(listOf<Any?>(0L, 1, null), run(1))
        assertEquals(listOf<Any?>(-1L, 0, IllegalStateException::class.java), run(0))
        assertEquals(listOf<Any?>(1L, 0, null), run(1, shutDown = true))
    }

    @Test fun queueDrainsInOrderUntilFailed() {
        val done = mutableListOf<Int>()
        val queue = m2.e()
        // The second task stores a failure in l, which stops the drain before the third task.
        queue.f.addAll(listOf(n2.d_2 { done += 1 }, n2.d_2 { done += 2; queue.l = Exception() }, n2.d_2 { done += 3 }))
        TaskRunnable(28, queue).run()
        // Tasks 1 and 2 ran in order, and only the third is left in f.
        assertEquals(listOf(listOf(1, 2), 1), listOf(done, queue.f.size))
        val failing = m2.e().apply { f += n2.d_2 { throw IllegalStateException() } }
        // The exception escapes run(), and the throwing task is still in f afterwards.
        runCatching { TaskRunnable(28, failing).run() }
        assertEquals(1, failing.f.size)
    }
}
