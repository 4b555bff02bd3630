// Stand-in for androidx FileProvider.getUriForFile (provider.SharedFileUris): a root-path content URI.
package provider

import android.content.Context
import android.net.Uri
import java.io.File

object SharedFileUris {
    @JvmStatic
    fun uriFor(context: Context, authority: String, file: File): Uri =
        Uri.Builder().scheme("content").authority(authority).appendPath("root")
            .appendEncodedPath(Uri.encode(file.absolutePath.removePrefix("/"), "/")).build()
}
