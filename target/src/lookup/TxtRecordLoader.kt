package lookup

import android.net.DnsResolver
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import registry.NsdServiceEntry

/** Reads a service's TXT records by asking the DNS resolver for its instance name. */
object TxtRecordLoader {
    /** The service's records as the attributes of a fresh entry; null when none can be read. */
    suspend fun load(entry: NsdServiceEntry): NsdServiceEntry? {
        val answer = suspendCoroutine<ByteArray?> { continuation ->
            DnsResolver.getInstance().rawQuery(null, "${entry.name}.${entry.type}.local", DnsResolver.CLASS_IN,
                DnsResolver.TYPE_TXT, DnsResolver.FLAG_EMPTY, { it.run() }, null,
                object : DnsResolver.Callback<ByteArray> {
                    override fun onAnswer(answer: ByteArray, rcode: Int) = continuation.resume(answer.takeIf { rcode == 0 })
                    override fun onError(error: DnsResolver.DnsException) = continuation.resume(null)
                })
        } ?: return null
        val attributes = parse(answer) ?: return null
        return NsdServiceEntry(entry.name, entry.type).also { it.attributes = attributes }
    }

    /**
     * The "key=value" strings of the TXT answers in a DNS message, or null when it has none. A key
     * without "=" gets "", the first of a repeated key wins, empty keys are skipped (RFC 6763 6.4).
     */
    private fun parse(message: ByteArray): Map<String, String>? = try {
        val buffer = ByteBuffer.wrap(message)
        buffer.position(4)
        val questions = buffer.short.toInt() and 0xffff
        val answers = buffer.short.toInt() and 0xffff
        buffer.position(12)
        repeat(questions) { skipName(buffer); buffer.position(buffer.position() + 4) }
        var attributes: MutableMap<String, String>? = null
        repeat(answers) {
            skipName(buffer)
            val type = buffer.short.toInt()
            buffer.position(buffer.position() + 6)
            val end = (buffer.short.toInt() and 0xffff) + buffer.position()
            if (type == DnsResolver.TYPE_TXT) {
                val records = attributes ?: LinkedHashMap<String, String>().also { attributes = it }
                while (buffer.position() < end) {
                    val text = ByteArray(buffer.get().toInt() and 0xff).also { buffer.get(it) }.toString(Charsets.UTF_8)
                    val key = text.substringBefore('=')
                    if (key.isNotEmpty()) records.putIfAbsent(key, text.substringAfter('=', ""))
                }
            }
            buffer.position(end)
        }
        attributes
    } catch (e: BufferUnderflowException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun skipName(buffer: ByteBuffer) {
        while (true) {
            val length = buffer.get().toInt() and 0xff
            if (length == 0) return
            if (length >= 0xc0) return run { buffer.get() }
            buffer.position(buffer.position() + length)
        }
    }
}
