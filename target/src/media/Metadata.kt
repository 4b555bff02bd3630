// Stand-in for media3's Metadata and Metadata.Entry: the entries a metadata decoder gives.
package media

interface MetadataItem

class MetadataList(@JvmField val entries: List<MetadataItem>) {
    constructor(entries: Array<MetadataItem>) : this(entries.toList())
}
