// Stand-in for a media3 holder (the default audio output provider's settings).
package app.audio

class DataHolder(var context: Any?) {
    var defaults: b0.f0_2? = null
    var factory: b0.f0_2? = null
    var provider: app.audio.dispatch.T_2? = null

    /** The emoji metadata repo: a typeface and its metadata list. */
    constructor(typeface: android.graphics.Typeface, metadata: Any) : this(null) {
        this.typeface = typeface
        this.metadata = metadata
    }
    var typeface: android.graphics.Typeface? = null
    var metadata: Any? = null
}
