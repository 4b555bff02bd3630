package nsd

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

/**
 * Forwards each resolve outcome unchanged to the matching callback; this class adds no handling of
 * its own.
 */
class NsdResolveListener(
    val requestId: Int,
    val resolveFailedCallback: ResolveFailedCallback,
    val serviceResolvedCallback: ServiceResolvedCallback,
) : NsdManager.ResolveListener {
    override fun onResolveFailed(service: NsdServiceInfo, errorCode: Int) {
        resolveFailedCallback.invoke(service, errorCode)
    }
    override fun onServiceResolved(service: NsdServiceInfo) {
        serviceResolvedCallback(service)
    }
}
