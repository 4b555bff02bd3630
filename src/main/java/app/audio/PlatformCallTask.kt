/*
 * Wraps one of two background jobs in a single Runnable, chosen by which constructor is called.
 * The first walks a document tree breadth-first from an optional relative path. It collects
 * slash-joined relative paths of files whose extension is in a filter set, then reports that list
 * or an error through the callback. The second decodes image bytes, re-encodes them as PNG into a
 * file and puts a content URI for that file on the clipboard. Each constructor only builds the
 * job; nothing runs until run is called, on whatever thread calls it.
 */
package app.audio

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.DocumentsContract
import documents.DocumentRef
import io.flutter.plugin.common.MethodChannel.Result
import plugin.PluginHost
import provider.SharedFileUris
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayDeque

/**
 * A [Runnable] that lists audio files below a document tree or copies an image to the clipboard.
 */
class PlatformCallTask : Runnable {
    /**
     * Set by exactly one of the two constructors; run delegates to it.
     */
    private val task: Runnable

    /**
     * Builds the listing job, which reports through callback either a list of relative paths or a
     * list_failed error carrying the exception message.
     */
    constructor(
        context: Context,
        treeUri: Uri,
        callback: ResultWrapper,
        relativePath: String,
        args: Any?,
        contentResolver: ContentResolver,
        coreInstance: CrossfadeEngine,
    ) {
        task =
            Runnable {
                val collectedPaths = mutableListOf<String>()
                // Each entry pairs a document ID with that directory's path relative to the start
                // folder; FIFO polling makes the walk breadth-first.
                val directoryQueue = ArrayDeque<Pair<String?, String>>()
                var filesEncountered = 0
                // Caps the scan; only files that pass the extension filter count toward it.
                val maxFilesLimit = 15000

                try {
                    // Starts at the tree root; if this is null, a later !! throws and the outer
                    // catch reports list_failed.
                    var targetDoc: DocumentRef? = DocumentRef.fromTree(context, treeUri)

                    // An empty path or "." means the tree root itself; otherwise each non-empty
                    // segment descends one level, so "a//b/" walks into a and then b.
                    if (relativePath.isNotEmpty() && relativePath != ".") {
                        val segments =
                            relativePath
                                .trim()
                                .split("/")
                                .filter { it.isNotEmpty() }
                        for (segment in segments) {
                            targetDoc = targetDoc!!.findChild(segment)
                            // A missing segment, or one that names a file, ends the job with an
                            // empty list rather than an error.
                            if (targetDoc == null ||
                                !targetDoc.isDirectory()
                            ) {
                                callback.success(emptyList<String>())
                                return@Runnable
                            }
                        }
                    }

                    // Parse allowed extensions from args
                    val allowedExtensions: Set<String>? =
                        (args as Map<*, *>)["extensions"]?.let { raw ->
                            (raw as? List<*>)?.filterIsInstance<String>()?.map { it.lowercase().trim() }?.toSet()
                        }
                    // args must be a Map, or the cast above throws and the job reports
                    // list_failed. An absent, non-list or empty extensions entry selects the
                    // default audio set. Given entries are compared with the text after the last
                    // dot, so they are written without the dot, e.g. "mp3".
                    val activeExtensions =
                        if (allowedExtensions.isNullOrEmpty()) {
                            setOf(
                                "aac", "aif", "aiff", "alac", "ape", "caf", "dff", "dsf", "flac", "m4a",
                                "m4b", "m4p", "mid", "midi", "mp3", "ogg", "opus", "wav", "webm", "wma",
                            )
                        } else {
                            allowedExtensions
                        }

                    // From here on the walk uses raw document IDs, so each directory level costs
                    // one query against the tree URI.
                    val targetDocId = DocumentsContract.getDocumentId(targetDoc!!.uri)

                    // The start folder gets an empty prefix, so its direct children are listed by
                    // bare name.
                    directoryQueue.add(targetDocId to "")
                    while (directoryQueue.isNotEmpty()) {
                        val (parentId, virtualPrefix) = directoryQueue.poll()!!
                        val childUri =
                            DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentId)

                        val projection =
                            arrayOf(
                                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                DocumentsContract.Document.COLUMN_MIME_TYPE,
                            )

                        var cursor: Cursor? = null
                        try {
                            // A null cursor is skipped; a failed query or a missing column is
                            // logged, and the walk continues with the next queued directory.
                            cursor = contentResolver.query(childUri, projection, null, null, null)
                            cursor?.let {
                                val idIdx =
                                    it.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
                                val nameIdx =
                                    it.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                                val mimeIdx =
                                    it.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_MIME_TYPE)

                                while (it.moveToNext()) {
                                    val childId = it.getString(idIdx)
                                    val name = it.getString(nameIdx) ?: ""
                                    val mime = it.getString(mimeIdx) ?: ""

                                    // Hidden entries are skipped, and a hidden directory is never
                                    // queued, so nothing below it is listed.
                                    if (name.startsWith(".") || name.startsWith("._")) continue

                                    // Example: prefix "Music/Live" and name "a.flac" give
                                    // "Music/Live/a.flac".
                                    val currentVirtualPath =
                                        if (virtualPrefix.isEmpty()) {
                                            name
                                        } else {
                                            "$virtualPrefix/$name"
                                        }

                                    if (mime == DocumentsContract.Document.MIME_TYPE_DIR) {
                                        directoryQueue.add(childId to currentVirtualPath)
                                    } else {
                                        // Takes the lowercased text after the last dot, so
                                        // "Song.MP3" gives "mp3"; a name with no dot gives an
                                        // empty extension.
                                        val extension =
                                            name
                                                .substringAfterLast('.', "")
                                                .lowercase()
                                        if (activeExtensions.contains(extension)) {
                                            collectedPaths.add(currentVirtualPath)
                                            // The break below only leaves the row loop; the check
                                            // after the finally then stops the whole walk, so at
                                            // most maxFilesLimit paths are returned.
                                            filesEncountered++
                                            if (filesEncountered >= maxFilesLimit) break
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            AudioLog
                                .logWarning("Error querying child documents for $parentId: ${e.message}")
                        } finally {
                            // Runs on every path out of the query, including the break at the
                            // limit and a thrown exception.
                            cursor?.close()
                        }

                        if (filesEncountered >= maxFilesLimit) {
                            AudioLog
                                .logWarning("Reached safety scan limit of $maxFilesLimit files via SAF")
                            break
                        }
                    }

                    callback.success(collectedPaths)
                } catch (e: Exception) {
                    callback.error("list_failed", e.message, null)
                }
            }
    }

    /**
     * Builds the clipboard image job; a failure in decoding, writing or publishing is reported as
     * one "Error" result with the exception message as details.
     */
    constructor(
        bytes: ByteArray,
        file: File,
        plugin: PluginHost,
        contentResolver: ContentResolver,
        clipboard: ClipboardManager,
        result: Result,
    ) {
        task =
            Runnable {
                try {
                    // decodeByteArray returns null for bytes it cannot decode; the compress call
                    // then throws, and the catch reports the failure.
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    val stream = ByteArrayOutputStream()
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    // The whole PNG is buffered in memory, then written in one go; use closes the
                    // file even if writing fails, and an existing file is overwritten.
                    FileOutputStream(file).use { output -> stream.writeTo(output) }
                    // The URI authority is the package name followed by ".provider".
                    val contentUri =
                        SharedFileUris.uriFor(plugin.context, "${plugin.context.packageName}.provider", file)
                    // The clip holds the URI, not the pixels, so receivers read the PNG from the
                    // file through the resolver; "image.png" is the clip's label.
                    clipboard.setPrimaryClip(
                        ClipData.newUri(contentResolver, "image.png", contentUri),
                    )
                    result.success(null)
                } catch (e: Exception) {
                    result.error("Error", "Failed to write image", e.message)
                }
            }
    }

    /**
     * Triggers the execution of the contained task on the current thread.
     */
    override fun run() = task.run()
}
