// Stand-in for media3's ParsableBitArray under the reader's name: reads bits, most significant first.
package bitstream

class BitReader(private val data: ByteArray, private val limit: Int) {
    private var position = 0

    fun readBits(count: Int): Int {
        var value = 0
        repeat(count) {
            check(position < limit * 8) { "read past limit" }
            value = (value shl 1) or ((data[position shr 3].toInt() shr (7 - (position and 7))) and 1)
            position++
        }
        return value
    }

    fun readBytes(out: ByteArray, length: Int) {
        for (i in 0 until length) out[i] = readBits(8).toByte()
    }

    fun skipBits(count: Int) { position += count }

    fun skipBytes(count: Int) { position += count * 8 }

    fun bytePosition(): Int = position shr 3

    fun setPosition(bits: Int) { position = bits }
}
