/*
 * Runs MainActivity under Robolectric and drives its Flutter method channels through the engine's
 * binary messenger. The tests check which channels are registered, how VIEW intents become pending
 * files, how settings screens are started, and how the audio log is wired to a file and to the
 * crash handler. The call helper plays the Dart side: it invokes the channel's handler and records
 * the one reply as success with its value, notImplemented, or error with its code.
 */
package app.vynody.player

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.audio.AudioLog
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** Calls a channel as the Dart side does and returns the reply. */
    private fun MainActivity.call(channel: String, method: String, args: Any? = null): List<Any?> {
        val replies = ArrayList<List<Any?>>()
        flutterEngine.binaryMessenger.methodHandlers[channel]!!.onMethodCall(MethodCall(method, args), object : MethodChannel.Result {
            override fun success(value: Any?) { replies.add(listOf("success", value)) }
            override fun notImplemented() { replies.add(listOf("notImplemented")) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add(listOf("error", errorCode)) }
        })
        // single() throws unless the handler replied exactly once before returning, so a handler
        // that replies later or twice fails here.
        return replies.single()
    }

    @Test
    fun startRegistersTheAppAndAudioChannels() {
        val messenger = launch().get().flutterEngine.binaryMessenger
        assertEquals(setOf("app/files", "app/settings", "audio_core/player", "audio_core/usb", "audio_core/storage"), messenger.methodHandlers.keys)
        assertEquals(setOf("audio_core/events", "audio_core/status"), messenger.streamHandlers.keys)
    }

    @Test
    fun pendingFilesComeFromViewIntentsOnce() {
        val controller = launch(Intent(Intent.ACTION_VIEW, Uri.parse("file:///music/a.mp3")))
        // The second file arrives through newIntent on the running activity, and the expected list
        // keeps arrival order: the file URI as its path, the content URI unchanged.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("content://media/b")))
        val activity = controller.get()
        assertEquals(listOf("success", listOf("/music/a.mp3", "content://media/b")), activity.call("app/files", "getPendingFiles"))
        assertEquals(listOf("success", emptyList<String>()), activity.call("app/files", "getPendingFiles"))
        assertEquals(listOf("notImplemented"), activity.call("app/files", "other"))
    }

    @Test
    fun settingsScreensStartOrAnswerErrors() {
        val activity = launch().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertEquals(listOf("success", true), activity.call("app/settings", "openAppSettings"))
        val started = app.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals("package:app.vynody.player", started.dataString)
        assertEquals(listOf("success", true), activity.call("app/settings", "requestIgnoreBatteryOptimizations"))
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, app.nextStartedActivity.action)
        assertEquals(listOf("notImplemented"), activity.call("app/settings", "other"))
        // With checkActivities(true) the shadow application throws ActivityNotFoundException when
        // no activity matches, and the settings handler answers that as an error with code ERROR.
        app.checkActivities(true)
        assertEquals(listOf("error", "ERROR"), activity.call("app/settings", "openBatterySettings"))
    }

    @Test
    fun loggingGoesToTheFileAndCrashesReachThePreviousHandler() {
        val file = File.createTempFile("audio", ".log")
        val crashes = ArrayList<Throwable>()
        // Installed before the activity and logging are set up, so it is the handler in place when
        // the crash log takes over the default one.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val activity = launch().get()
        assertEquals(listOf("success", true), activity.call("audio_core/player", "configureLogging", mapOf("path" to file.path, "crashLog" to true)))
        AudioLog.logDebug("T", "first")
        AudioLog.logWarning("second")
        // The empty task waits on logExecutor; the test relies on the writes queued ahead of it
        // having finished before the file is read.
        AudioLog.logExecutor.submit {}.get()
        val boom = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
        assertEquals(listOf(boom), crashes)
        val lines = file.readLines().filter { it.contains("] first") || it.contains("] second") || it.contains("F/Crash") }
        // Lines are matched by suffix because of the prefix in front of each; logWarning, which
        // takes no tag, is written under AudioCore.
        assertTrue(lines[0].endsWith("[D/T] first"))
        assertTrue(lines[1].endsWith("[W/AudioCore] second"))
        assertTrue(lines[2], lines[2].contains("[F/Crash] Uncaught exception in"))
        // Configuring with no path turns file logging off, so 'third' must not reach the file.
        activity.call("audio_core/player", "configureLogging", emptyMap<String, Any>())
        AudioLog.logDebug("T", "third")
        AudioLog.logExecutor.submit {}.get()
        assertTrue(file.readText().lines().none { it.endsWith("third") })
    }
}
