/*
 * Tests the storage calls of UsbMethodHandler against a temporary folder served as a document tree
 * by FolderDocumentsProvider: picking an output folder through the system picker, saving copies
 * with renaming, existence checks and listing audio files. StorageReply keeps each call's answer,
 * and await() runs the main looper until one arrives, since an answer may come after the call
 * returns.
 */
package app.audio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import documents.FolderDocumentsProvider
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The one answer of a call: [success, value], [error, code] or [notImplemented]. */
class StorageReply : MethodChannel.Result {
    /**
     * Holds the latest answer; null means none has arrived yet.
     */
    var answer: List<Any?>? = null
    override fun success(value: Any?) { answer = listOf("success", value) }
    override fun notImplemented() { answer = listOf("notImplemented") }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = listOf("error", errorCode) }

    /**
     * Polls the main looper every 5 ms for up to 5 seconds and returns null if no answer came, so
     * a missing answer fails the assertion instead of hanging.
     */
    fun await(): List<Any?>? {
        val end = System.currentTimeMillis() + 5000
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return answer
    }
}

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var music: File
    private lateinit var activity: Activity
    private val engine = CrossfadeEngine()
    /**
     * The tree URI all tests use; saved files must appear below the Music folder created in setUp,
     * with display paths below /storage/emulated/0/Music.
     */
    private val tree = "content://com.android.externalstorage.documents/tree/primary%3AMusic"

    @Before fun setUp() {
        val root = tmp.newFolder("root")
        music = File(root, "Music").apply { mkdir() }
        FolderDocumentsProvider.setRoot(root)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The handler reaches the activity and context through the engine, so tests can swap or
        // remove them.
        engine.activity = activity
        engine.appContext = activity.applicationContext
    }

    /**
     * With wait false the reply is returned unanswered, for calls answered only after an activity
     * result.
     */
    private fun call(method: String, args: Any?, wait: Boolean = true): StorageReply {
        val reply = StorageReply()
        UsbMethodHandler(engine, 1).onMethodCall(MethodCall(method, args), reply)
        if (wait) reply.await()
        return reply
    }

    private fun file(path: String, text: String = path) = File(music, path).apply { parentFile.mkdirs(); writeText(text) }

    @Test fun pickAnswersTheTreeAndKeepsTheGrant() {
        val pick = call("pickOutputDirectory", null, wait = false)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE to 42109, started.intent.action to started.requestCode)
        // A second pick while the first is still pending is refused with already_active.
        assertEquals(listOf("error", "already_active"), call("pickOutputDirectory", null).answer)
        // onActivityResult returns true for the picker's request code, answers the waiting call
        // with the tree and leaves a persisted permission.
        assertEquals(true, engine.onActivityResult(42109, Activity.RESULT_OK, Intent().setData(Uri.parse(tree))))
        assertEquals(listOf("success", tree), pick.await())
        assertEquals(Uri.parse(tree), activity.contentResolver.persistedUriPermissions.single().uri)
    }

    @Test fun pickErrors() {
        val pick = call("pickOutputDirectory", null, wait = false)
        engine.onActivityResult(42109, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("error", "cancelled"), pick.await())
        engine.activity = object : Activity() {
            override fun startActivityForResult(intent: Intent, requestCode: Int) = throw IllegalStateException("no picker")
        }
        // A picker that fails to start answers directory_picker_failed and clears pendingPick, so
        // a later pick is not refused as already active.
        assertEquals(listOf("error", "directory_picker_failed"), call("pickOutputDirectory", null).answer)
        assertEquals(null, engine.pendingPick)
        engine.activity = null
        assertEquals(listOf("error", "no_activity"), call("pickOutputDirectory", null).answer)
    }

    @Test fun saveCopiesBelowTheTreeCreatingFolders() {
        val source = tmp.newFile("song.mp3").apply { writeText("pcm") }
        // The doubled slash in the file name is collapsed and the missing folders are created; the
        // saved URI encodes each slash as %2F.
        val answer = call("saveFileToDirectory", mapOf("treeUri" to tree, "sourcePath" to source.path, "fileName" to "Live//2024/a.mp3")).answer
        assertEquals(listOf("success", mapOf("savedUri" to "$tree/document/primary%3AMusic%2FLive%2F2024%2Fa.mp3",
            "displayPath" to "/storage/emulated/0/Music/Live/2024/a.mp3")), answer)
        assertEquals("pcm", File(music, "Live/2024/a.mp3").readText())
    }

    @Test fun saveRenamesTakenNamesOrOverwrites() {
        val source = tmp.newFile("song.mp3").apply { writeText("new") }
        file("a.mp3", "old")
        file("notes", "old")
        fun save(name: String, overwrite: Boolean = false) = (call("saveFileToDirectory",
            mapOf("treeUri" to tree, "sourcePath" to source.path, "fileName" to name, "overwrite" to overwrite)).answer!![1] as Map<*, *>)["displayPath"]
        // A taken name gets the next free number before its extension, a name without extension
        // gets it at the end, and overwrite keeps the name and replaces the content.
        val saved = listOf(save("a.mp3"), save("a.mp3"), save("notes"), save("a.mp3", overwrite = true))
        assertEquals(listOf("a (1).mp3", "a (2).mp3", "notes (1)", "a.mp3").map { "/storage/emulated/0/Music/$it" }, saved)
        assertEquals("new", File(music, "a.mp3").readText())
        assertEquals(listOf("a (1).mp3", "a (2).mp3", "a.mp3", "notes", "notes (1)"), music.list()!!.sorted())
    }

    @Test fun argumentErrors() {
        val full = mapOf("treeUri" to tree, "sourcePath" to "/nowhere.mp3", "fileName" to "a.mp3")
        fun invalid(method: String, args: Any) = assertEquals(method, listOf("error", "invalid_arguments"), call(method, args).answer)
        for (method in listOf("saveFileToDirectory", "directoryExists", "fileExistsInDirectory", "listMusicFilesInDirectory")) {
            invalid(method, "not a map")
            invalid(method, full - "treeUri")
        }
        invalid("saveFileToDirectory", full - "sourcePath")
        invalid("saveFileToDirectory", full - "fileName")
        invalid("fileExistsInDirectory", full - "fileName")
        // With every argument present but a missing source file, the call reports save_failed
        // rather than invalid_arguments.
        assertEquals(listOf("error", "save_failed"), call("saveFileToDirectory", full).answer)
        assertEquals(listOf("notImplemented"), call("eject", null).answer)
    }

    @Test fun directoryExists() {
        assertEquals(listOf("success", true), call("directoryExists", mapOf("treeUri" to tree)).answer)
        assertEquals(listOf("success", false), call("directoryExists", mapOf("treeUri" to tree + "%2FNope")).answer)
    }

    @Test fun fileExistsOnlyForAFileAtThePath() {
        file("Sub/a.mp3")
        fun exists(name: String) = call("fileExistsInDirectory", mapOf("treeUri" to tree, "fileName" to name)).answer!![1]
        // Surrounding spaces are trimmed and doubled slashes collapsed; a directory, a missing
        // file or the root path all answer false.
        assertEquals(true, exists(" Sub//a.mp3 "))
        assertEquals(listOf(false, false, false, false), listOf("/", "Nope/a.mp3", "Sub", "Sub/b.mp3").map(::exists))
    }

    @Test fun listsAudioBreadthFirstWithoutActivity() {
        listOf("Sub/Deep/c.ogg", "Sub/a.FLAC", "b.mp3", "notes.txt", ".hidden/d.mp3", "._e.mp3").forEach { file(it) }
        engine.activity = null
        fun list(vararg args: Pair<String, Any>) =
            call("listMusicFilesInDirectory", mapOf("treeUri" to tree, *args)).answer!![1]
        // Top-level files come before those in subfolders, entries whose names start with a dot
        // are skipped in folders and files alike, and extensions match in any case.
        assertEquals(listOf("b.mp3", "Sub/a.FLAC", "Sub/Deep/c.ogg"), list())
        assertEquals(listOf("a.FLAC", "Deep/c.ogg"), list("relativeSubPath" to "Sub/", "extensions" to emptyList<String>()))
        // Requested extensions are trimmed and matched ignoring case; a relativeSubPath that names
        // a file lists nothing.
        assertEquals(listOf("notes.txt"), list("extensions" to listOf(" TXT")))
        assertEquals(emptyList<String>(), list("relativeSubPath" to "b.mp3"))
    }
}
