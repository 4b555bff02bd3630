/*
 * Feeds hand-built byte arrays to MetadataParser, with tag 0 for application tables and tag 1 for
 * event messages. The helpers nest descriptors inside entries inside a table and write each length
 * field from the size of what it wraps.
 */
package app.parse

import buffer.InputBuffer
import event.EmbeddedEvent
import org.junit.Assert.*
import org.junit.Test
import java.nio.ByteBuffer

class MetadataParserTest {
    private fun decode(tag: Int, bytes: ByteArray) = MetadataParser(tag).decode(InputBuffer(), ByteBuffer.wrap(bytes))

    private fun b(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    /**
     * A descriptor is its tag, a one-byte length and the body, so a body must stay under 256
     * bytes.
     */
    private fun desc(tag: Int, body: ByteArray) = b(tag, body.size) + body

    /**
     * A tag 2 descriptor carrying the URL prefix; the parser pairs it with tag 21 descriptors that
     * carry the suffix.
     */
    private fun transport(prefix: String) = desc(2, b(0, 3, 0, prefix.length) + prefix.toByteArray() + b(1, 1, 'x'.code))

    private fun entry(control: Int, vararg descriptors: ByteArray): ByteArray {
        val loop = descriptors.fold(ByteArray(0), ByteArray::plus)
        // Lengths here are 12-bit: the top four bits are OR-ed into the byte before the low byte,
        // whose other four bits are set.
        return b(0, 0, 0, 1, 0, 1, control, 0xF0 or (loop.size shr 8), loop.size) + loop
    }

    private fun ait(tableId: Int, vararg entries: ByteArray): ByteArray {
        val loop = entries.fold(ByteArray(0), ByteArray::plus)
        // The table ends with four zero bytes, which are counted in its section length.
        val body = b(0, 16, 0xC1, 0, 0, 0xF0, 0, 0xF0 or (loop.size shr 8), loop.size) + loop + ByteArray(4)
        return b(tableId, 0xB0 or (body.size shr 8), body.size) + body
    }

    @Test fun aitKeepsCompleteEntriesWithLastPrefixAndSuffix() {
        val full = entry(1, transport("http://a/"), desc(5, b(9, 9)), transport("http://b/"),
            desc(21, "x.html".toByteArray()), desc(21, "app.html".toByteArray()))
        // The entry with control code 2 has no suffix, so only the complete entry survives, taking
        // the last prefix and the last suffix.
        val items = decode(0, ait(0x74, full, entry(2, transport("http://c/"))))!!.entries
        assertEquals(1, items.size)
        val item = items[0] as AitEntry
        assertEquals("http://b/app.html", item.url)
        assertEquals(1, item.controlCode)
        // Table id 0x75 is not decoded, and a table with no complete entry gives null too.
        assertNull(decode(0, ait(0x75, full)))
        assertNull(decode(0, ait(0x74, entry(2, transport("http://c/")))))
    }

    @Test fun eventMessageReadsStringsTimesAndPayload() {
        // Two null-terminated strings, two big-endian longs for start and end, then the payload
        // bytes.
        val bytes = "id\u0000url\u0000".toByteArray() + ByteBuffer.allocate(16).putLong(5).putLong(9).array() + b(1, 2)
        val event = decode(1, bytes)!!.entries.single() as EmbeddedEvent
        assertEquals(listOf("id", "url", 5L, 9L), listOf(event.id, event.url, event.startTimeUs, event.endTimeUs))
        assertArrayEquals(b(1, 2), event.data)
        // A message cut short after the id throws NullPointerException.
        assertThrows(NullPointerException::class.java) { decode(1, "id\u0000".toByteArray()) }
    }
}
