/*
 * Copies a local file into a Storage Access Framework tree and reports the outcome once through a
 * ResultWrapper. run splits the slash-separated target name, finds or creates each parent
 * directory, and then settles the final name. That means either adding a numbered suffix or
 * deleting the existing file. It then creates the output document and streams the bytes through a
 * content-resolver file descriptor. Each failure path ends in callback.error with code save_failed
 * followed by a return, so success is reported only after the copy completes.
 */
package app.audio

import android.app.Activity
import android.content.ContentResolver
import android.net.Uri
import android.provider.DocumentsContract
import android.util.Log
import documents.DocumentRef
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class SafCopyTask : Runnable {
    /**
     * Only used to open the starting DocumentRef for treeUri; later lookups, creation and deletion
     * use each DocumentRef's own context.
     */
    val activity: Activity
    val callback: ResultWrapper
    val resolver: ContentResolver
    val fileName: String
    val treeUri: Uri
    val overwrite: Boolean
    val sourcePath: String

    /**
     * Copies the file at [sourcePath] to [fileName] (a "/"-separated path) below the SAF tree [treeUri].
     */
    constructor(
        activity: Activity,
        treeUri: Uri,
        callback: ResultWrapper,
        fileName: String,
        overwrite: Boolean,
        engine: CrossfadeEngine,
        sourcePath: String,
        resolver: ContentResolver
    ) {
        this.activity = activity
        this.treeUri = treeUri
        this.callback = callback
        this.fileName = fileName
        this.overwrite = overwrite
        this.sourcePath = sourcePath
        this.resolver = resolver
    }

    override fun run() {
        try {
            var directory = DocumentRef.fromUri(activity, treeUri)
            // Dropping empty pieces tolerates leading, trailing and doubled slashes: "
            // /Music//Mixes/set.mp3" becomes [Music, Mixes, set.mp3], where the last piece is the
            // file name and the rest are directories.
            val segments = fileName.trim()
                .split("/")
                .filter { it.isNotEmpty() }
            if (segments.isEmpty()) {
                callback.error("save_failed", "Invalid fileName: $fileName", null)
                return
            }

            // Resolve every parent directory, creating the missing ones
            for (index in 0 until segments.size - 1) {
                val parentContext = directory.context
                val parentUri = directory.uri
                val segment = segments[index]
                // An existing child is reused and only a missing one is created, so repeating the
                // same path does not add directories.
                var next = directory.child(segment)
                if (next == null) {
                    var createdUri: Uri? = null
                    try {
                        createdUri = DocumentsContract.createDocument(
                            parentContext.contentResolver,
                            parentUri,
                            DocumentsContract.Document.MIME_TYPE_DIR,
                            segment
                        )
                    } catch (e: Exception) {
                        // a failed creation is reported below
                    }
                    next = if (createdUri != null) DocumentRef(parentContext, createdUri, 13) else null
                }
                // The isDirectory check also rejects a segment that already exists as a file, so
                // the walk never descends into a non-directory.
                if (next == null || !next.isDirectory()) {
                    callback.error("save_failed", "Failed to resolve or create directory segment: $segment", null)
                    return
                }
                directory = next
            }

            val parentContext = directory.context
            val parentUri = directory.uri
            var name = segments.last()
            if (!overwrite) {
                // Pick "base (n).ext" while a file with that name already exists
                if (directory.child(name) != null) {
                    // Only the last dot splits the name: "mix.final.mp3" gives base "mix.final"
                    // and extension ".mp3", and a name without a dot gets an empty extension.
                    val dot = name.lastIndexOf('.')
                    val base = if (dot >= 0) name.substring(0, dot) else name
                    val extension = if (dot >= 0) name.substring(dot) else ""
                    name = "$base (1)$extension"
                    var counter = 1
                    // Tries (1), (2) and so on in turn: if song.mp3 and song (1).mp3 exist, the
                    // result is song (2).mp3. Once counter reaches 1000 the loop ends with that
                    // name, whether or not it is free.
                    while (directory.child(name) != null && counter < 1000) {
                        counter++
                        name = "$base ($counter)$extension"
                    }
                }
            } else {
                // Overwriting means deleting the old document first and then creating a new one
                // under the same name.
                val existing = directory.child(name)
                if (existing != null) {
                    try {
                        DocumentsContract.deleteDocument(
                            existing.context.contentResolver,
                            existing.uri
                        )
                    } catch (e: Exception) {
                        // a leftover file only affects the name of the new one
                    }
                }
            }

            val mimeType = CrossfadeEngine.mimeTypeFor(name)
            var outputUri: Uri? = null
            try {
                outputUri = DocumentsContract.createDocument(parentContext.contentResolver, parentUri, mimeType, name)
            } catch (e: Exception) {
                // a failed creation is reported below
            }
            val output = if (outputUri != null) DocumentRef(parentContext, outputUri, 13) else null
            if (output == null) {
                callback.error("save_failed", "Failed to create the output file.", null)
                return
            }

            try {
                // The use blocks close the output stream, then the descriptor, then the input,
                // even when the transfer throws. Any exception here becomes save_failed with its
                // message.
                FileInputStream(File(sourcePath)).use { input ->
                    val descriptor = resolver.openFileDescriptor(output.uri, "w")
                        ?: throw IOException("Failed to open output file descriptor.")
                    descriptor.use {
                        FileOutputStream(descriptor.fileDescriptor).use { out ->
                            val source = input.channel
                            source.transferTo(0L, source.size(), out.channel)
                        }
                    }
                }
            } catch (e: Exception) {
                callback.error("save_failed", e.message, null)
                return
            }

            // Joins the tree's display path, the parent segments and the final, possibly suffixed,
            // name. For [Music, set.mp3] renamed to set (1).mp3 this gives <tree>/Music/set
            // (1).mp3; a single segment gives <tree>/set (1).mp3.
            callback.success(
                mapOf(
                    "savedUri" to output.uri.toString(),
                    "displayPath" to CrossfadeEngine.displayPath(treeUri) + "/" +
                        segments.dropLast(1).joinToString("/") +
                        (if (segments.size > 1) "/" else "") + name
                )
            )
        } catch (e: IOException) {
            // Reached only for exceptions outside the inner try blocks, such as those from
            // DocumentRef.fromUri or child lookups. These are logged before being reported, unlike
            // the failures above.
            AudioLog.log(Log.ERROR, "AudioCore", "Failed to copy output file into SAF directory", e)
            callback.error("save_failed", e.message, null)
        } catch (e: Exception) {
            AudioLog.log(Log.ERROR, "AudioCore", "Unexpected error copying output file into SAF directory", e)
            callback.error("save_failed", e.message, null)
        }
    }
}
