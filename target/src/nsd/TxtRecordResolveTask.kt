package nsd

import lookup.TxtRecordLoader
import registry.NsdEvents
import registry.NsdServiceEntry

class TxtRecordResolveTask(
    private val registration: NsdServiceEntry,
    private val discovery: NsdDiscovery,
) {
    suspend fun resolve() {
        discovery.apply {
            val txtRecords = TxtRecordLoader.load(registration)
            if (txtRecords == null) {
                // A failed load emits the failure event with the string "null" and leaves
                // attributes untouched.
                emitEvent(eventNames["discoveryTxtResolveFailed"]!!, listOf(registration, "null"))
                return@apply
            }

            // The new records apply only if the service is still listed; otherwise they are
            // discarded.
            findService(registration.name, registration.type)?.also { serviceEntry ->
                val oldRecords = serviceEntry.attributes
                val newRecords = txtRecords.attributes

                if (oldRecords != newRecords) {
                    // Emitted before the entry is updated, so the entry still holds the old
                    // attributes at that point.
                    emitEvent(eventNames["discoveryTxtResolved"]!!, listOf(serviceEntry, newRecords))
                    serviceEntry.attributes = newRecords

                    NsdEvents.emit(this, "discoveryServiceUpdated", serviceEntry)
                }
            }
        }
    }
}
