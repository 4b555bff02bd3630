package registry

/** A discovered service as the discovery's events report it. */
class NsdServiceEntry(val name: String, val type: String) {
    var hostAddresses: List<String> = emptyList()
    var hostname: String? = null
    var port = 0
    var attributes: Map<String, String> = emptyMap()

    fun toMap(): Map<String, Any?> = mapOf(
        "name" to name, "type" to type, "hostAddresses" to hostAddresses,
        "hostname" to hostname, "port" to port, "attributes" to attributes,
    )
}
