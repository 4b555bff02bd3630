/*
 * Checks that refreshTask turns a Refresher call into a MethodChannel reply: a returned value goes
 * to success and an IOException goes to error with code REFRESH_ERROR and the exception message.
 * With an empty context and no dispatcher, startCoroutine runs the block on the test thread up to
 * its first suspension, and resume continues it there.
 */
package app.refresh

import io.flutter.plugin.common.MethodChannel
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.assertEquals
import org.junit.Test

class RefreshCoroutineTest {
    @Test
    fun refreshRepliesTheValueOrRefreshError() {
        val replies = ArrayList<String>()
        val result = object : MethodChannel.Result {
            override fun success(value: Any?) { replies.add("value $value") }
            override fun notImplemented() {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add("$errorCode $errorMessage") }
        }
        var pending: Continuation<Any?>? = null
        val refresher = object : Refresher {
            override suspend fun refresh(id: String): Any? =
                if (id == "gone") throw IOException("not found: $id") else suspendCoroutine { pending = it }
        }
        val scope = CoroutineScope(EmptyCoroutineContext)
        // The completion rethrows any failure that escapes the block, so an exception refreshTask
        // does not turn into a reply fails the test.
        val done = Continuation<Unit>(EmptyCoroutineContext) { it.getOrThrow() }

        refreshTask(refresher, "feed", result).startCoroutine(scope, done)
        assertEquals(emptyList<String>(), replies)
        // Resuming the suspended 'feed' call is what delivers 'value 42'; until then replies stays
        // empty.
        pending!!.resume(42)
        refreshTask(refresher, "gone", result).startCoroutine(scope, done)
        assertEquals(listOf("value 42", "REFRESH_ERROR not found: gone"), replies)
    }
}
