// Stand-in for a library surface holder (reader's name video.TextureSurfaceHolder): its texture,
// the surface over it and the player callbacks that draw on it.
package video

import android.graphics.SurfaceTexture
import android.view.Surface

class TextureSurfaceHolder {
    @JvmField var texture: SurfaceTexture? = null
    @JvmField var surface: Surface? = null
    @JvmField val callbacks = ArrayList<Any>()
}
