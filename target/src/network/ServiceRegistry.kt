// Stand-in for the network's service discovery (mDNS) under Robolectric, whose NsdManager only keeps
// listeners: the services registered on this machine answer discovery, resolution, service-info
// callbacks and DnsResolver TXT queries. Registering a name and type again re-announces its records.
package network

import android.content.Context
import android.net.DnsResolver
import android.net.Network
import android.net.nsd.INsdManager
import android.net.nsd.NsdManager
import android.net.nsd.NsdManager.DiscoveryListener
import android.net.nsd.NsdManager.RegistrationListener
import android.net.nsd.NsdManager.ResolveListener
import android.net.nsd.NsdManager.ServiceInfoCallback
import android.net.nsd.NsdServiceInfo
import android.os.CancellationSignal
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(NsdManager::class)
class ShadowNsdRegistry {
    companion object {
        private val services = LinkedHashMap<String, NsdServiceInfo>()
        private val owners = LinkedHashMap<RegistrationListener, String>()
        private val discoveries = LinkedHashMap<DiscoveryListener, Pair<String, Executor>>()
        private val callbacks = LinkedHashMap<ServiceInfoCallback, Pair<String, Executor>>()

        private fun key(name: String?, type: String?) = "$name.${type?.trimEnd('.')}"

        /** A registered service as the network resolves it: this machine's address and name unless it gives its own. */
        fun lookup(key: String) = services[key]?.let { NsdServiceInfo(it) }?.apply {
            if (hostAddresses.isEmpty()) hostAddresses = listOf(InetAddress.getLoopbackAddress())
            if (hostname == null) hostname = InetAddress.getLoopbackAddress().hostName
        }

        /** The service named "instance.type.local". */
        fun lookupDomain(domain: String) =
            services.keys.find { "$it.local".equals(domain.trimEnd('.'), true) }?.let(::lookup)

        private fun announce(info: NsdServiceInfo, found: Boolean, gone: Boolean) {
            val key = key(info.serviceName, info.serviceType)
            val type = info.serviceType.trimEnd('.')
            val current = lookup(key)
            for ((listener, wanted) in discoveries.toList()) if (wanted.first == type && (found || gone)) wanted.second.execute {
                NsdServiceInfo(info.serviceName, type).let { if (gone) listener.onServiceLost(it) else listener.onServiceFound(it) }
            }
            for ((callback, wanted) in callbacks.toList()) if (wanted.first == key) wanted.second.execute {
                if (gone) callback.onServiceLost() else callback.onServiceUpdated(current!!)
            }
        }

        /** Forgets every registration and listener (Robolectric resets only its own shadows). */
        fun reset() {
            services.clear(); owners.clear(); discoveries.clear(); callbacks.clear()
        }
    }

    @Implementation
    protected fun __constructor__(context: Context, service: INsdManager) {}

    @Implementation
    protected fun registerService(info: NsdServiceInfo, protocol: Int, executor: Executor, listener: RegistrationListener) {
        val key = key(info.serviceName, info.serviceType)
        val found = key !in services
        services[key] = NsdServiceInfo(info)
        owners[listener] = key
        executor.execute { listener.onServiceRegistered(NsdServiceInfo(info)) }
        announce(info, found, false)
    }

    @Implementation
    protected fun unregisterService(listener: RegistrationListener) {
        val key = requireNotNull(owners.remove(listener)) { "listener not registered" }
        val info = services[key]!!
        if (key !in owners.values) services.remove(key)?.let { announce(it, false, true) }
        listener.onServiceUnregistered(info)
    }

    @Implementation
    protected fun discoverServices(type: String, protocol: Int, network: Network?, executor: Executor, listener: DiscoveryListener) {
        require(listener !in discoveries) { "listener already in use" }
        discoveries[listener] = type.trimEnd('.') to executor
        executor.execute { listener.onDiscoveryStarted(type) }
        for (info in services.values) if (info.serviceType.trimEnd('.') == type.trimEnd('.')) {
            executor.execute { listener.onServiceFound(NsdServiceInfo(info.serviceName, type.trimEnd('.'))) }
        }
    }

    @Implementation
    protected fun stopServiceDiscovery(listener: DiscoveryListener) {
        val (type, executor) = requireNotNull(discoveries.remove(listener)) { "listener not registered" }
        executor.execute { listener.onDiscoveryStopped(type) }
    }

    @Implementation
    protected fun resolveService(info: NsdServiceInfo, executor: Executor, listener: ResolveListener) {
        val resolved = lookup(key(info.serviceName, info.serviceType))
        executor.execute {
            if (resolved != null) listener.onServiceResolved(resolved)
            else listener.onResolveFailed(info, NsdManager.FAILURE_INTERNAL_ERROR)
        }
    }

    @Implementation
    protected fun registerServiceInfoCallback(info: NsdServiceInfo, executor: Executor, callback: ServiceInfoCallback) {
        require(callback !in callbacks) { "callback already registered" }
        val key = key(info.serviceName, info.serviceType)
        callbacks[callback] = key to executor
        lookup(key)?.let { executor.execute { callback.onServiceUpdated(it) } }
    }

    @Implementation
    protected fun unregisterServiceInfoCallback(callback: ServiceInfoCallback) {
        val (_, executor) = requireNotNull(callbacks.remove(callback)) { "callback not registered" }
        executor.execute { callback.onServiceInfoCallbackUnregistered() }
    }
}

/** Answers TXT queries for "instance.type.local" with the records of the service registered under it. */
@Implements(DnsResolver::class)
class ShadowDnsRegistry {
    @Implementation
    protected fun rawQuery(network: Network?, domain: String, nsClass: Int, nsType: Int, flags: Int,
                           executor: Executor, cancel: CancellationSignal?, callback: DnsResolver.Callback<in ByteArray>) {
        val service = if (nsType == DnsResolver.TYPE_TXT) ShadowNsdRegistry.lookupDomain(domain) else null
        val message = ByteArrayOutputStream()
        fun short(value: Int) = message.write(byteArrayOf((value shr 8).toByte(), value.toByte()))
        // Header: an answer, authoritative; no such name (rcode 3) when nothing is registered under it.
        listOf(0, if (service == null) 0x8403 else 0x8400, 1, if (service == null) 0 else 1, 0, 0).forEach(::short)
        for (label in domain.trimEnd('.').split('.')) label.toByteArray().let { message.write(it.size); message.write(it) }
        message.write(0); short(nsType); short(nsClass)
        if (service != null) {
            val data = ByteArrayOutputStream()
            for ((key, value) in service.attributes) {
                val text = if (value == null) key.toByteArray() else "$key=".toByteArray() + value
                data.write(text.size); data.write(text)
            }
            if (data.size() == 0) data.write(0)
            listOf(0xc00c, nsType, nsClass, 0, 4500, data.size()).forEach(::short)
            message.write(data.toByteArray())
        }
        executor.execute { callback.onAnswer(message.toByteArray(), if (service == null) 3 else 0) }
    }
}
