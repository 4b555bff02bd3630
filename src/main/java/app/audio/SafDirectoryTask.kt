/*
 * Packs several small jobs into one Runnable whose run dispatches on kind. The jobs are: checking
 * whether a slash-separated path below a SAF tree names an existing file; forwarding an error to a
 * ResultWrapper's result; launching the user action carried by a RecoverableSecurityException; and
 * filling a list of strings from a content URI or a local directory and posting it. The untyped
 * fields owner, extra and result are cast back inside each branch. The values stored must
 * therefore match the casts of the branch their kind selects.
 */
package app.audio

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.text.TextUtils
import android.util.Log
import app.audio.dispatch.RunnableTask
import providers.DocumentAccess
import documents.DocumentRef
import io.flutter.plugin.common.MethodChannel.Result
import records.TxtRecordLoader
import posts.ErrorPost
import mediascan.MainPoster
import com.axel10.flutter_taglib.FlutterTaglibPlugin
import java.io.File

/**
 * One runnable for several small jobs; [kind] selects which job [run] performs
 * and how [owner], [extra], [path] and [result] are read.
 */
class SafDirectoryTask : Runnable {
    /**
     * Holds an Activity for kind 0, the String? message for kind 1, a ResultWrapper for kinds 2
     * and 3, a FlutterTaglibPlugin for kind 4 and a Context for kind 5.
     */
    val owner: Any?
    val extra: Any?
    val path: String
    /**
     * Holds the ResultWrapper for kinds 0 and 1, the error details for kinds 2 and 3, the
     * RecoverableSecurityException for kind 4 and the Result for kind 5.
     */
    val result: Any?
    val kind: Int

    /**
     * The only constructor that takes kind explicitly. The others fix kinds 0, 1, 4 and 5, so
     * kinds 2 and 3 come from here, with owner read as a ResultWrapper and extra as the error
     * message.
     */
    constructor(owner: ResultWrapper, path: String, extra: String?, result: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.path = path
        this.extra = extra
        this.result = result
    }

    constructor(result: ResultWrapper, path: String, owner: String?, extra: Any?) {
        this.kind = 1
        this.result = result
        this.path = path
        this.owner = owner
        this.extra = extra
    }

    constructor(owner: Activity, extra: Uri, result: ResultWrapper, path: String) {
        kind = 0
        this.owner = owner
        this.extra = extra
        this.result = result
        this.path = path
    }

    constructor(owner: FlutterTaglibPlugin, extra: Result, path: String, result: RecoverableSecurityException) {
        kind = 4
        this.owner = owner
        this.extra = extra
        this.path = path
        this.result = result
    }

    constructor(path: String, owner: Context, extra: FlutterTaglibPlugin, result: Result) {
        kind = 5
        this.path = path
        this.owner = owner
        this.extra = extra
        this.result = result
    }

    override fun run() {
        when (kind) {
            0 -> {
                val activity = owner as Activity
                val treeUri = extra as Uri
                val callback = result as ResultWrapper
                try {
                    var currentDirectory = DocumentRef.fromUri(activity, treeUri)
                    val normalizedPath = path.trim()
                    val segments = normalizedPath
                        .split("/")
                        .filter { it.isNotEmpty() }

                    // Every negative outcome is reported as success(false), never as an error.
                    // This covers an empty path, a missing or non-directory parent, a missing leaf
                    // and any exception.
                    if (segments.isEmpty()) {
                        callback.success(false)
                    } else {
                        val parentSegments = segments.size - 1
                        for (index in 0 until parentSegments) {
                            // Descends one level per parent segment, so a/b/c.txt needs both a and
                            // b to be directories; a null or non-directory step ends the walk.
                            currentDirectory = currentDirectory?.child(segments[index])
                            if (currentDirectory?.isDirectory() != true) {
                                callback.success(false)
                                return
                            }
                        }

                        val leaf = currentDirectory?.child(segments.last())
                        val isFile = leaf?.let {
                            val type = DocumentAccess.queryColumn(
                                it.context,
                                it.uri,
                                DocumentsContract.Document.COLUMN_MIME_TYPE
                            )
                            // The leaf counts as a file only if its MIME type column is non-empty
                            // and differs from the directory type, so an existing directory or an
                            // untyped entry gives false.
                            DocumentsContract.Document.MIME_TYPE_DIR != type && !TextUtils.isEmpty(type)
                        } ?: false
                        callback.success(isFile)
                    }
                } catch (e: Exception) {
                    callback.success(false)
                }
            }
            1 -> {
                val callback = result as ResultWrapper
                // path is passed as the error code, owner as the message and extra as the details.
                callback.result.error(path, owner as String?, extra)
            }
            // Kinds 2 and 3 behave the same: the message comes from extra and the details from
            // result.
            2 -> {
                (owner as ResultWrapper).result.error(path, extra as String?, result)
            }
            3 -> {
                (owner as ResultWrapper).result.error(path, extra as String?, result)
            }
            4 -> {
                val plugin = owner as FlutterTaglibPlugin
                val reply = extra as Result
                val securityException = result as RecoverableSecurityException
                val activity = plugin.i
                // Without an activity the reply gets NO_ACTIVITY at once, and nothing is stored on
                // the plugin.
                if (activity == null) {
                    Log.e("FlutterTaglibPlugin", "handleRequestWritePermission: activity is null for RecoverableSecurityException")
                    reply.error("NO_ACTIVITY", "Activity is null, cannot request write permission", null)
                } else {
                    // The reply and path are stored on the plugin before launching and cleared
                    // again if launching throws; the reply then gets WRITE_PERMISSION_FAILED.
                    // After a successful launch, nothing here answers the reply.
                    plugin.j = reply
                    plugin.m = path
                    try {
                        activity.startIntentSenderForResult(
                            securityException.userAction.actionIntent.intentSender,
                            1045,
                            null,
                            0,
                            0,
                            0
                        )
                    } catch (throwable: Exception) {
                        plugin.j = null
                        plugin.m = null
                        Log.e("FlutterTaglibPlugin", "handleRequestWritePermission: failed launching RecoverableSecurityException intent: ${throwable.message}")
                        reply.error("WRITE_PERMISSION_FAILED", throwable.message, null)
                    }
                }
            }
            else -> {
                // Kind 5, and any kind not matched above, ends up here.
                val context = owner as Context
                val plugin = extra as FlutterTaglibPlugin
                val globalHandler = plugin.n
                val reply = result as Result
                try {
                    var documentUri: Uri? = null
                    if (path.startsWith("content://")) {
                        documentUri = Uri.parse(path)
                    } else {
                        documentUri = TxtRecordLoader.resolveUri(context, path)
                        if (documentUri == null && path.startsWith("/tree/")) {
                            documentUri = Uri.parse("content://com.android.externalstorage.documents$path")
                        }
                    }

                    val allAudioFiles = ArrayList<String>()
                    if (documentUri != null) {
                        // Uses the tree id for a tree URI, the document id for a document URI, and
                        // otherwise the last path segment or an empty string.
                        val treeDocumentId = if (DocumentsContract.isTreeUri(documentUri)) {
                            DocumentsContract.getTreeDocumentId(documentUri)
                        } else if (DocumentsContract.isDocumentUri(context, documentUri)) {
                            DocumentsContract.getDocumentId(documentUri)
                        } else {
                            documentUri.lastPathSegment ?: ""
                        }
                        FlutterTaglibPlugin.i(context, documentUri, treeDocumentId, allAudioFiles)
                    } else {
                        // With no URI the path is read as a local directory. A missing path or a
                        // non-directory posts a MainPoster and returns before any list is posted.
                        val javaDirectory = File(path)
                        if (!javaDirectory.exists() || !javaDirectory.isDirectory) {
                            globalHandler.post(MainPoster(reply, path, 2))
                            return
                        }
                        FlutterTaglibPlugin.h(javaDirectory, allAudioFiles)
                    }

                    // Both branches fill the same list, which is posted through the plugin's
                    // handler. An exception instead is logged and posted as an ErrorPost.
                    globalHandler.post(RunnableTask(18, reply, allAudioFiles))
                } catch (error: Exception) {
                    Log.e("FlutterTaglibPlugin", "handleListSafDirectory error: ${error.message}", error)
                    globalHandler.post(ErrorPost(reply, error, 2))
                }
            }
        }
    }
}
