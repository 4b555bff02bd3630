/*
 * Exercises NsdDiscovery under Robolectric with shadowed NSD and DNS registries: services
 * registered through NsdManager are found, resolved, updated and lost, and each step is recorded
 * as a named event with its arguments. The entry helper reads the map passed as the first argument
 * of the last event with a given name. Some tests fake the R extension level, since resolved host
 * names and per-service info callbacks depend on it; the registry is reset after each test so
 * services do not carry over.
 */
package nsd

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import android.os.ext.SdkExtensions
import java.net.InetAddress
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import network.ShadowDnsRegistry
import network.ShadowNsdRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import registry.NsdServiceEntry

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowNsdRegistry::class, ShadowDnsRegistry::class])
class NsdDiscoveryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(NsdManager::class.java)!!
    private val events = ArrayList<Pair<String, List<Any?>>>()
    private val discovery = NsdDiscovery(context, TYPE, { name, args -> events += name to args })

    private class Registration : NsdManager.RegistrationListener {
        override fun onServiceRegistered(info: NsdServiceInfo) {}
        override fun onServiceUnregistered(info: NsdServiceInfo) {}
        override fun onRegistrationFailed(info: NsdServiceInfo, errorCode: Int) {}
        override fun onUnregistrationFailed(info: NsdServiceInfo, errorCode: Int) {}
    }

    private fun register(name: String, vararg attributes: Pair<String, String?>, hostname: String? = null) =
        Registration().also {
            manager.registerService(NsdServiceInfo(name, TYPE).apply {
                port = 8080
                attributes.forEach { (key, value) -> setAttribute(key, value) }
                if (hostname != null) { this.hostname = hostname; hostAddresses = listOf(InetAddress.getLoopbackAddress()) }
            }, NsdManager.PROTOCOL_DNS_SD, it)
        }

    private fun names() = events.map { it.first }.filter { it != "discoveryChanged" }

    @Suppress("UNCHECKED_CAST")
    private fun entry(event: String) = events.last { it.first == event }.second[0] as Map<String, Any?>

    private fun resolveTxt(entry: NsdServiceEntry) =
        suspend { TxtRecordResolveTask(entry, discovery).resolve() }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })

    private fun withExtensionLevel(level: Int, block: () -> Unit) {
        // Extension version 30 is the R extension level that the field set below fakes; the old
        // level is restored even if the block throws.
        val previous = SdkExtensions.getExtensionVersion(30)
        ReflectionHelpers.setStaticField(SdkExtensions::class.java, "R_EXTENSION_INT", level)
        try { block() } finally { ReflectionHelpers.setStaticField(SdkExtensions::class.java, "R_EXTENSION_INT", previous) }
    }

    @After
    fun forgetServices() = ShadowNsdRegistry.reset()

    @Test
    fun discoveryFindsAndLosesServices() {
        val alpha = register("Alpha")
        discovery.start()
        register("Beta")
        assertEquals(listOf("Alpha", "Beta"), discovery.services.map { it.name })
        manager.unregisterService(alpha)
        discovery.stop()
        // Registered after stop, Gamma is not found, while Beta stays listed, so stopping does not
        // clear services; Alpha's loss was applied before stop.
        register("Gamma")
        assertEquals(listOf("Beta"), discovery.services.map { it.name })
        assertEquals(listOf("Found", "Resolved", "Found", "Resolved", "Lost").map { "discoveryService$it" },
            names().filter { it != "discoveryServiceUpdated" })
        assertEquals("Alpha", entry("discoveryServiceLost")["name"])
    }

    @Test
    fun resolvedServiceTakesAddressesPortAndAttributesAndFollowsUpdates() = withExtensionLevel(17) {
        val first = register("Alpha", "path" to "/music")
        discovery.start()
        val resolved = entry("discoveryServiceResolved")
        assertEquals(listOf(InetAddress.getLoopbackAddress().hostAddress), resolved["hostAddresses"])
        assertEquals(8080, resolved["port"])
        assertEquals(mapOf("path" to "/music"), resolved["attributes"])
        // The info callback is keyed by name and type, here 'Alpha._player._tcp'; resolving Alpha
        // again must replace it, not add a second one.
        val listener = discovery.serviceInfoCallbacks["Alpha.$TYPE"]
        manager.resolveService(NsdServiceInfo("Alpha", TYPE), ServiceResolvedCallback(discovery.services[0], discovery).let {
            NsdResolveListener(1, ResolveFailedCallback(discovery.services[0], discovery), it)
        })
        assertNotSame(listener, discovery.serviceInfoCallbacks["Alpha.$TYPE"])
        assertEquals(1, discovery.serviceInfoCallbacks.size)
        val second = register("Alpha", "path" to "/radio")
        // The update is delivered through the main looper, so it is idled before the event is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mapOf("path" to "/radio"), entry("discoveryServiceUpdated")["attributes"])
        manager.unregisterService(first)
        manager.unregisterService(second)
        shadowOf(Looper.getMainLooper()).idle()
        // Both registrations of Alpha go away, yet only one loss is reported, and the info
        // callback is dropped with it.
        assertEquals(1, names().count { it == "discoveryServiceLost" })
        assertEquals(emptyMap<String, Any>(), discovery.serviceInfoCallbacks)
    }

    @Test
    fun resolveFailureEmitsTheErrorCode() {
        val ghost = NsdServiceEntry("Ghost", TYPE)
        manager.resolveService(NsdServiceInfo("Ghost", TYPE),
            NsdResolveListener(3, ResolveFailedCallback(ghost, discovery), ServiceResolvedCallback(ghost, discovery)))
        assertEquals(listOf("Ghost", NsdManager.FAILURE_INTERNAL_ERROR),
            events.single { it.first == "discoveryServiceResolveFailed" }.second.let { listOf((it[0] as Map<*, *>)["name"], it[1]) })
    }

    @Test
    fun txtRecordsReplaceTheAttributesOfAListedService() {
        register("Alpha", "volume" to "3")
        discovery.start()
        register("Alpha", "volume" to "5")
        resolveTxt(discovery.services[0])
        // discoveryTxtResolved carries the entry as listed (volume 3) and the looked-up attributes
        // (volume 5) as its second argument, and the change then goes out as
        // discoveryServiceUpdated.
        assertEquals(mapOf("volume" to "3"), entry("discoveryTxtResolved")["attributes"])
        assertEquals(mapOf("volume" to "5"), events.last { it.first == "discoveryTxtResolved" }.second[1])
        assertEquals(mapOf("volume" to "5"), entry("discoveryServiceUpdated")["attributes"])
        resolveTxt(NsdServiceEntry("Ghost", TYPE))
        // For an unlisted service the lookup fails, and the failure event carries the entry and
        // the string 'null'.
        assertEquals(listOf("Ghost", "null"), events.last().second.let { listOf((it[0] as Map<*, *>)["name"], it[1]) })
        assertEquals("discoveryTxtResolveFailed", events.last().first)
    }

    @Test
    fun keyWithoutValueBecomesEmpty() {
        register("Alpha", "shuffle" to null, "mode" to "a=b")
        discovery.start()
        val expected = mapOf("shuffle" to "", "mode" to "a=b")
        assertEquals(expected, entry("discoveryServiceResolved")["attributes"])
        // Clearing the map and resolving TXT again gives the same result, so the empty-value rule
        // also holds on that path.
        discovery.services[0].attributes = emptyMap()
        resolveTxt(discovery.services[0])
        assertEquals(expected, discovery.services[0].attributes)
    }

    @Test
    fun hostnameGetsLocalSuffixOnlyWherePlatformGivesHostnames() {
        register("Alpha")
        register("Beta", hostname = "beta.local")
        val hostnames = { events.filter { it.first == "discoveryServiceResolved" }.map { (it.second[0] as Map<*, *>)["hostname"] } }
        // At level 17 a host name is reported: a bare name gets '.local' appended and 'beta.local'
        // is kept as is.
        withExtensionLevel(17) { discovery.start() }
        assertEquals(listOf("${InetAddress.getLoopbackAddress().hostName}.local", "beta.local"), hostnames())
        events.clear()
        val older = NsdDiscovery(context, TYPE, { name, args -> events += name to args })
        // At level 6 both host names come back null and no info callbacks are kept.
        withExtensionLevel(6) { older.start() }
        assertEquals(listOf(null, null), hostnames())
        assertEquals(emptyMap<String, Any>(), older.serviceInfoCallbacks)
    }

    private companion object {
        const val TYPE = "_player._tcp"
    }
}
