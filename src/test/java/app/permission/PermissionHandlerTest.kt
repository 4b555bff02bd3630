/*
 * Tests PermissionHandler against a Robolectric activity that records permission requests. The
 * activity, context and result callback are placed in PluginProvider before each test and cleared
 * after it, and replies reach the test only through the success callback. The handler asks for
 * both permissions under request code 88560. A denial may trigger one more request while
 * awaitingRationale is set and the rationale would show. When PluginProvider holds nothing, every
 * handler call throws PluginStateException.
 */
package app.permission

import android.Manifest
import android.app.Activity
import errors.PluginStateException
import host.PluginProvider
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHandlerTest {
    private val perms = arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
    /**
     * Collects every success value; error and notImplemented answers are ignored.
     */
    private val replies = ArrayList<Any?>()
    private val handler = PermissionHandler().apply { permissions = perms }
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PluginProvider.activity.set(activity)
        PluginProvider.context.set(activity.application)
        PluginProvider.result.set(object : MethodChannel.Result {
            override fun success(value: Any?) { replies.add(value) }
            override fun notImplemented() {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        })
    }

    @After
    fun tearDown() = listOf(PluginProvider.activity, PluginProvider.context, PluginProvider.result).forEach { it.set(null) }

    private fun lastRequest() = shadowOf(activity).lastRequestedPermission

    @Test
    fun requestThenGrantRepliesTrue() {
        handler.requestPermissions()
        assertEquals(88560, lastRequest().requestCode)
        assertArrayEquals(perms, lastRequest().requestedPermissions)
        // The reply is true although the second permission was denied.
        assertTrue(handler.onRequestPermissionsResult(88560, perms, intArrayOf(0, -1)))
        assertEquals(listOf(true), replies)
    }

    @Test
    fun denialRepliesFalseOrAsksOnceMoreWhileAwaitingRationale() {
        // An empty result array counts as a denial and replies false.
        assertTrue(handler.onRequestPermissionsResult(88560, perms, intArrayOf()))
        assertEquals(listOf(false), replies)

        handler.awaitingRationale = true
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(perms[1], true)
        // While awaitingRationale is set and the rationale for the second permission would show, a
        // denial asks again with the same code, clears the flag and sends no reply.
        assertTrue(handler.onRequestPermissionsResult(88560, perms, intArrayOf(-1)))
        assertFalse(handler.awaitingRationale)
        assertEquals(88560, lastRequest().requestCode)
        assertEquals(listOf(false), replies)
        // With the flag now cleared, the next denial replies false.
        handler.onRequestPermissionsResult(88560, perms, intArrayOf(-1))
        assertEquals(listOf(false, false), replies)

        handler.awaitingRationale = true
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(perms[1], false)
        // When the rationale would not show, the denial replies false and the flag stays set.
        handler.onRequestPermissionsResult(88560, perms, intArrayOf(-1))
        assertTrue(handler.awaitingRationale)
        assertEquals(listOf(false, false, false), replies)
    }

    @Test
    fun otherRequestCodesAreNotHandled() {
        // Any other request code returns false and sends no reply.
        assertFalse(handler.onRequestPermissionsResult(88561, perms, intArrayOf(0)))
        assertTrue(replies.isEmpty())
    }

    @Test
    fun hasPermissionsChecksTheFirstPermission() {
        // Granting only the second permission is not enough: the answer follows the first
        // permission alone.
        shadowOf(activity.application).grantPermissions(perms[1])
        assertFalse(handler.hasPermissions())
        shadowOf(activity.application).grantPermissions(perms[0])
        shadowOf(activity.application).denyPermissions(perms[1])
        assertTrue(handler.hasPermissions())
    }

    @Test
    fun providerWithoutStateThrows() {
        // Calls tearDown first, so all three PluginProvider holders are empty.
        tearDown()
        val message = "Tried to get one of the methods but the 'PluginProvider' has not initialized"
        assertEquals(message, assertThrows(PluginStateException::class.java) { handler.requestPermissions() }.message)
        assertThrows(PluginStateException::class.java) { handler.hasPermissions() }
        assertThrows(PluginStateException::class.java) { handler.onRequestPermissionsResult(88560, perms, intArrayOf(0)) }
    }
}
