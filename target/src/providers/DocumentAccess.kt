// Stand-in for the document helpers of the bundled storage library (providers.DocumentAccess).
package providers

import android.content.Context
import android.net.Uri

object DocumentAccess {
    /** One column of the document at [uri], or null when it can't be read. */
    @JvmStatic
    fun queryColumn(context: Context, uri: Uri, column: String): String? = try {
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }
}
