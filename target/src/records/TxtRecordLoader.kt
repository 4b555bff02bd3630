// Stand-in for the bundled library's URI lookup (records.TxtRecordLoader.resolveUri).
package records

import android.content.Context
import android.net.Uri

object TxtRecordLoader {
    /** The persisted grant whose path is [path], or null. */
    @JvmStatic
    fun resolveUri(context: Context, path: String): Uri? =
        context.contentResolver.persistedUriPermissions.map { it.uri }
            .firstOrNull { it.path == path || it.encodedPath == path }
}
