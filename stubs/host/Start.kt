// Host stand-in: the start. Launches MainActivity under Robolectric (the Android host) and plays
// the Dart side from a calls file, one step a line, printing replies, events and started activities.
package host

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.vynody.player.MainActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import network.ShadowDnsRegistry
import network.ShadowNsdRegistry
import usbhost.UsbHost
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbHost::class, ShadowNsdRegistry::class, ShadowDnsRegistry::class])
class Start {
    private var controller: ActivityController<MainActivity>? = null
    private val messenger get() = started().flutterEngine.binaryMessenger

    @Test
    fun play() {
        for (raw in File(System.getProperty("calls")).readLines()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            step(line)
            settle()
            while (true) {
                val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
                println("! started ${intent.action} ${intent.data ?: ""}".trimEnd())
            }
        }
        controller?.pause()?.stop()?.destroy()
    }

    private fun started(intent: Intent? = null): MainActivity {
        val current = controller ?: Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }
        return current.get()
    }

    private fun step(line: String) {
        val words = line.split(Regex("\\s+"))
        when (words[0]) {
            "!view" -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(words[1]))
                if (controller == null) started(intent) else controller!!.newIntent(intent)
            }
            "!result" -> started().onActivityResult(words[1].toInt(), words[2].toInt(), words.getOrNull(3)?.let { Intent().setData(Uri.parse(it)) })
            "!usb" -> when (words[1]) {
                "attach" -> {
                    started()
                    UsbHost.attach(words[2], Integer.decode(words[3]), Integer.decode(words[4]), "audio" in words, "permitted" in words)
                }
                "detach" -> UsbHost.detach(words[2])
                else -> UsbHost.answer(words[2] == "granted")
            }
            "!root" -> documents.FolderDocumentsProvider.setRoot(File(words[1]))
            "!wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(words[1].toLong()))
            "listen" -> {
                val name = words[1]
                messenger.streamHandlers[name]?.onListen(null, Sink(name)) ?: println("~ $name no such channel")
            }
            else -> call(words[0], words[1], line.split(Regex("\\s+"), 3).getOrNull(2))
        }
    }

    private fun call(name: String, method: String, args: String?) {
        var replied = false
        val reply = object : MethodChannel.Result {
            override fun success(result: Any?) = answer("success ${json(result)}")
            override fun notImplemented() = answer("notImplemented")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                answer("error $errorCode $errorMessage ${json(errorDetails)}")

            fun answer(text: String) {
                replied = true
                println("< $name $method $text")
            }
        }
        val handler = messenger.methodHandlers[name] ?: return reply.notImplemented()
        handler.onMethodCall(MethodCall(method, args?.let { value(JSONTokener(it).nextValue()) }), reply)
        // Replies may come from other threads through the main looper.
        val deadline = System.currentTimeMillis() + 5000
        while (!replied && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun settle() {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private class Sink(val name: String) : EventChannel.EventSink {
        override fun success(event: Any?) = println("~ $name ${json(event)}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("calls", args[0])
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }

        fun value(v: Any?): Any? = when (v) {
            JSONObject.NULL -> null
            is JSONObject -> v.keys().asSequence().associateWith { value(v.get(it)) }
            is JSONArray -> (0 until v.length()).map { value(v.get(it)) }
            else -> v
        }

        fun json(v: Any?): String = when (v) {
            null -> "null"
            is String -> JSONObject.quote(v).replace("\\/", "/")
            is Map<*, *> -> v.entries.joinToString(",", "{", "}") { json(it.key.toString()) + ":" + json(it.value) }
            is Collection<*> -> v.joinToString(",", "[", "]") { json(it) }
            is FloatArray -> v.joinToString(",", "[", "]")
            is Array<*> -> json(v.toList())
            else -> v.toString()
        }
    }
}
