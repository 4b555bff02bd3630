/*
 * Exercises storage and clipboard tasks under Robolectric. Each task runs synchronously against a
 * StorageReply, and its answer list is checked as ("success", value) or ("error", code). One test
 * drives a write-permission request through a recoverable security exception. Another lists audio
 * files below a documents tree, a bare tree path and a plain folder. A third passes a media-scan
 * URI from the completion listener to a follow-up task through a shared reference, and the last
 * copies image bytes to a file and the clipboard.
 */
package app.audio

import android.app.Activity
import android.app.PendingIntent
import android.app.RecoverableSecurityException
import android.app.RemoteAction
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.Uri
import app.audio.dispatch.RunnableTask
import com.axel10.flutter_taglib.FlutterTaglibPlugin
import documents.FolderDocumentsProvider
import mediascan.ScanCompletionListener
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBitmapFactory
import plugin.PluginHost
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import javax.imageio.ImageIO
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class TagLibraryTest {
    @get:Rule val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()

    @Test fun writePermissionRequest() {
        val plugin = FlutterTaglibPlugin()
        val sender = PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        val denied = RecoverableSecurityException(SecurityException(), "Allow",
            RemoteAction(Icon.createWithResource(context, android.R.drawable.ic_delete), "Allow", "Allow", sender))
        // Each call builds a fresh reply, so the three requests below are checked separately while
        // sharing the one plugin's state.
        fun request() = StorageReply().also { SafDirectoryTask(plugin, it, "/m/a.mp3", denied).run() }
        // No activity has been assigned to the plugin yet, so the request ends at once with
        // NO_ACTIVITY.
        assertEquals(listOf("error", "NO_ACTIVITY"), request().answer)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.i = activity
        val pending = request()
        // With an activity present, the task starts the exception's intent sender with request
        // code 1045, and the test expects j to hold the pending reply and m the path.
        assertEquals(listOf(pending, "/m/a.mp3", 1045), listOf(plugin.j, plugin.m, shadowOf(activity).lastIntentSenderRequest.requestCode))
        shadowOf(activity).setThrowIntentSenderException(true)
        // When starting the sender throws, the reply gets WRITE_PERMISSION_FAILED and both stored
        // values go back to null.
        assertEquals(listOf("error", "WRITE_PERMISSION_FAILED"), request().answer)
        assertEquals(listOf(null, null), listOf(plugin.j, plugin.m))
    }

    /**
     * Runs one listing task for the given path and waits on await() for its answer.
     */
    private fun list(path: String) = StorageReply().also { SafDirectoryTask(path, context, FlutterTaglibPlugin(), it).run() }.await()

    @Test fun listsAudioBelowTreesAndFolders() {
        val root = tmp.newFolder("root")
        // Two audio files at different depths and one text file; only the audio files are expected
        // back.
        listOf("Music/a.mp3", "Music/Sub/b.flac", "Music/c.txt").forEach { File(root, it).apply { parentFile.mkdirs(); writeText("x") } }
        FolderDocumentsProvider.setRoot(root)
        val tree = "content://com.android.externalstorage.documents/tree/primary%3AMusic"
        // The deeper b.flac is listed before a.mp3, and each document id percent-encodes the
        // slashes of its path as %2F.
        val listed = listOf("$tree/document/primary%3AMusic%2FSub%2Fb.flac", "$tree/document/primary%3AMusic%2Fa.mp3")
        assertEquals(listOf("success", listed), list(tree))
        // A bare /tree/... path resolves to the same full content URIs as the tree URI itself.
        assertEquals(listOf("success", listed), list("/tree/primary%3AMusic"))
        // A plain folder path answers with absolute file paths, in the same order as the tree
        // listing.
        assertEquals(listOf("success", listOf("$root/Music/Sub/b.flac", "$root/Music/a.mp3")), list("$root/Music"))
        // A missing plain folder and a missing tree document fail with different codes.
        assertEquals(listOf("error", "DIRECTORY_NOT_FOUND"), list("$root/Nope"))
        assertEquals(listOf("error", "LIST_ERROR"), list("$tree%2FNope"))
    }

    @Test fun scanCompletionHandsTheUriOn() {
        val uri = Ref.ObjectRef<Uri?>()
        val latch = CountDownLatch(1)
        // The listener stores the scanned URI in the shared reference and counts the latch down
        // from 1 to 0.
        ScanCompletionListener(uri, latch).onScanCompleted("/m/a.mp3", Uri.parse("content://media/external/audio/media/7"))
        // Task 19 reads the same reference and answers with the URI as a string.
        val reply = StorageReply().also { RunnableTask(19, it, uri).run() }
        assertEquals(listOf(0L, listOf("success", "content://media/external/audio/media/7")), listOf(latch.count, reply.answer))
    }

    @Test fun clipboardImage() {
        // A real 2x2 PNG encoded with ImageIO, so the bytes can be decoded as an image.
        val png = ByteArrayOutputStream().also { ImageIO.write(java.awt.image.BufferedImage(2, 2, 1), "png", it) }.toByteArray()
        val file = tmp.newFile("clip.png")
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        fun copy(bytes: ByteArray) = StorageReply().also {
            // The task writes the bytes to the file and puts the file's content URI on the
            // clipboard.
            PlatformCallTask(bytes, file, PluginHost(context), context.contentResolver, clipboard, it).run()
        }.answer
        assertEquals(listOf("success", null), copy(png))
        // The clip URI is the provider authority followed by /root and the file's absolute path.
        assertEquals(Uri.parse("content://app.vynody.player.provider/root" + file.path), clipboard.primaryClip!!.getItemAt(0).uri)
        assertEquals(true, file.length() > 0)
        // Turns off acceptance of invalid image data in the shadow decoder, so the text bytes
        // below fail to decode and the task replies with an error.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        assertEquals(listOf("error", "Error"), copy("no image".toByteArray()))
    }
}
