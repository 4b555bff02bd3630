package nsd

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import java.util.concurrent.Executor
import registry.NsdEvents
import registry.NsdServiceEntry

/**
 * Discovers the services of one type through the system's NsdManager and keeps those found. Each
 * event reaches [sink] under its name in [eventNames]; entries in its arguments go as maps.
 */
class NsdDiscovery(
    context: Context,
    val serviceType: String,
    private val sink: (String, List<Any?>) -> Unit,
    val eventNames: Map<String, String> = EVENTS.associateWith { it },
) : NsdManager.DiscoveryListener {
    val nsdManager: NsdManager = context.getSystemService(NsdManager::class.java)!!
    val callbackExecutor: Executor = context.mainExecutor
    val serviceInfoCallbacks = HashMap<String, Any>()
    val services = ArrayList<NsdServiceEntry>()
    private var requestId = 0

    fun start() = nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, this)

    fun stop() {
        serviceInfoCallbacks.keys.toList().forEach(::dropServiceInfoCallback)
        nsdManager.stopServiceDiscovery(this)
    }

    fun findService(name: String, type: String) = services.find { it.name == name && it.type == type }

    fun emitEvent(name: String, args: List<Any?>) =
        sink(name, args.map { if (it is NsdServiceEntry) it.toMap() else it })

    fun notifyChanged() = emitEvent(eventNames["discoveryChanged"]!!, listOf(services.map { it.toMap() }))

    override fun onServiceFound(service: NsdServiceInfo) {
        if (findService(service.serviceName, serviceType) != null) return
        val entry = NsdServiceEntry(service.serviceName, serviceType)
        services.add(entry)
        NsdEvents.emit(this, "discoveryServiceFound", entry)
        notifyChanged()
        nsdManager.resolveService(service, NsdResolveListener(requestId++,
            ResolveFailedCallback(entry, this), ServiceResolvedCallback(entry, this)))
    }

    override fun onServiceLost(service: NsdServiceInfo) = lose(service.serviceName, serviceType)

    fun lose(name: String, type: String) {
        val entry = findService(name, type) ?: return
        services.remove(entry)
        dropServiceInfoCallback("$name.$type")
        NsdEvents.emit(this, "discoveryServiceLost", entry)
        notifyChanged()
    }

    private fun dropServiceInfoCallback(key: String) {
        val callback = serviceInfoCallbacks.remove(key) ?: return
        try {
            nsdManager.unregisterServiceInfoCallback(callback as NsdManager.ServiceInfoCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) =
        emitEvent(eventNames["discoveryStartFailed"]!!, listOf(serviceType, errorCode))

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) =
        emitEvent(eventNames["discoveryStopFailed"]!!, listOf(serviceType, errorCode))

    override fun onDiscoveryStarted(serviceType: String) {}

    override fun onDiscoveryStopped(serviceType: String) {}

    companion object {
        val EVENTS = listOf(
            "discoveryServiceFound", "discoveryServiceLost", "discoveryServiceResolved",
            "discoveryServiceResolveFailed", "discoveryServiceUpdated", "discoveryTxtResolved",
            "discoveryTxtResolveFailed", "discoveryChanged", "discoveryStartFailed", "discoveryStopFailed",
        )
    }
}
