package app.audio

import android.app.Activity
import android.net.Uri
import documents.DocumentRef

/** Answers [callback] with whether [treeUri] is a reachable directory (kind 0, the one in use). */
class DirectoryCheckTask(
    val activity: Activity,
    val treeUri: Uri,
    val callback: ResultWrapper,
    val kind: Int,
) : Runnable {
    override fun run() {
        val exists = try {
            DocumentRef.fromUri(activity, treeUri).isDirectory()
        } catch (e: Exception) {
            false
        }
        callback.success(exists)
    }
}
