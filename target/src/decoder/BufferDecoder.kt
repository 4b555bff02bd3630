// Stand-in for media3's SimpleMetadataDecoder: decodes one buffer's bytes into metadata.
package decoder

abstract class BufferDecoder {
    abstract fun decode(inputBuffer: buffer.InputBuffer, data: java.nio.ByteBuffer): media.MetadataList?
}
