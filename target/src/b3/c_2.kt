// Stand-in for androidx's TypefaceCompatUtil (release name b3.c_2): u0 maps a font file.
package b3

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

object c_2 {
    /** The file behind [uri] mapped read-only, or null when there is none. */
    @JvmStatic
    fun u0(context: Context, uri: Uri): ByteBuffer? {
        val file = File(uri.path ?: return null)
        if (!file.isFile) return null
        return RandomAccessFile(file, "r").use { it.channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length()) }
    }
}
