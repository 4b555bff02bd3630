// Stand-in for media3's RenderersFactory (release name c0.i0_2).
package c0

import android.os.Handler

interface i0_2 {
    fun a(renderer: a_2)

    /** Builds the renderers for one player. */
    fun b(handler: Handler, videoListener: u_2, audioListener: u_2, textOutput: u_2, metadataOutput: u_2): Array<a_2>
}
