/*
 * Checks how DeferredAction ties a player to the platform's media metrics: with its flag set it
 * adds one MetricsListener to the player's analytics collector, and whenever the metrics service
 * exists it stores the new session's id in the PlayerIdentity.
 */
package app.audio

import analytics.MetricsListener
import analytics.PlayerIdentity
import android.content.Context
import android.content.ContextWrapper
import android.media.metrics.LogSessionId
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import player.PlayerEngine

@RunWith(RobolectricTestRunner::class)
class DeferredActionTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A stub player answering fixed values, so only its analytics collector takes part.
     */
    private val player = object : PlayerEngine() {
        override fun setPlaying(playing: Boolean) {}
        override fun setVolume(volume: Float) {}
        override fun playbackState() = 1
        override fun isPlaying() = false
        override fun playWhenReady() = false
        override fun currentPosition() = 0L
        override fun duration() = 0L
    }

    @Test fun metricsAttachRegistersOnlyWhenAskedAndStoresSessionOnce() {
        val identity = PlayerIdentity()
        DeferredAction(context, true, player, identity).run()
        val listener = player.analyticsCollector.listeners.single() as MetricsListener
        assertEquals(listener.playbackSession.sessionId, identity.sessionHolder.logSessionId)
        assertNotEquals(LogSessionId.LOG_SESSION_ID_NONE, identity.sessionHolder.logSessionId)

        val unregistered = PlayerIdentity()
        // With the flag off no listener is added, yet the identity still gets a session id.
        DeferredAction(context, false, player, unregistered).run()
        assertEquals(1, player.analyticsCollector.listeners.size)
        assertNotEquals(LogSessionId.LOG_SESSION_ID_NONE, unregistered.sessionHolder.logSessionId)
        // Running again on an identity that already holds a session id throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { DeferredAction(context, false, player, identity).run() }
    }

    @Test fun missingMetricsServiceLeavesPlayerAlone() {
        val noService = object : ContextWrapper(context) {
            // Hides only the "media_metrics" system service, so the action must leave both the
            // player and the identity untouched.
            override fun getSystemService(name: String): Any? = if (name == "media_metrics") null else super.getSystemService(name)
        }
        val identity = PlayerIdentity()
        DeferredAction(noService, true, player, identity).run()
        assertTrue(player.analyticsCollector.listeners.isEmpty())
        assertEquals(LogSessionId.LOG_SESSION_ID_NONE, identity.sessionHolder.logSessionId)
    }
}
