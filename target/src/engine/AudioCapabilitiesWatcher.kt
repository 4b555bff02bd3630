// Stand-in for media3's AudioCapabilitiesReceiver under the reader's name: the routed device, the
// attributes and the capabilities last published.
package engine

import android.content.Context

class AudioCapabilitiesWatcher(@JvmField val context: Context) {
    @JvmField var attributes: Any? = null
    @JvmField var routedDevice: Any? = null
    @JvmField var capabilities: app.audio.dispatch.b_2? = null

    fun publish(capabilities: app.audio.dispatch.b_2) {
        this.capabilities = capabilities
    }
}
