// Stand-in for media3's ParsableByteArray under the reader's name: big-endian values and
// null-terminated strings from a byte array.
package util

class ByteReader(@JvmField val data: ByteArray, @JvmField val limit: Int) {
    @JvmField var position = 0

    /** The text up to the next NUL (or the limit); null when no byte is left. */
    fun readString(): String? {
        if (position >= limit) return null
        var end = position
        while (end < limit && data[end] != 0.toByte()) end++
        val text = String(data, position, end - position, Charsets.UTF_8)
        position = if (end < limit) end + 1 else end
        return text
    }

    fun readLong(): Long = java.nio.ByteBuffer.wrap(data, position, 8).long.also { position += 8 }
}
