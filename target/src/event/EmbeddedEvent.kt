// Stand-in for media3's EventMessage: one event message carried in the stream.
package event

class EmbeddedEvent(
    @JvmField val id: String,
    @JvmField val url: String,
    @JvmField val startTimeUs: Long,
    @JvmField val endTimeUs: Long,
    @JvmField val data: ByteArray,
) : media.MetadataItem
