// Stand-in for media3's AudioCapabilitiesReceiver (release name b0.U_2): j the attributes, i the
// routed device, a(...) takes new capabilities.
package b0

class U_2 {
    @JvmField var j: Any? = null
    @JvmField var i: Any? = null
    @JvmField var capabilities: app.audio.dispatch.b_2? = null

    fun a(capabilities: app.audio.dispatch.b_2) {
        this.capabilities = capabilities
    }
}
