// Stand-in for a media3/androidx utility class (release name V.h_2): only what the code calls.
package V

import android.content.Context
import android.media.AudioManager
import java.nio.ByteBuffer

object h_2 {
    /** The trace section name. */
    @JvmStatic fun Y(name: String): String = name

    /** The emoji metadata list of a font buffer (kept as the read-only buffer). */
    @JvmStatic fun J(buffer: ByteBuffer): ByteBuffer = buffer.asReadOnlyBuffer()

    /** The audio service. */
    @JvmStatic fun u(context: Context): AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
