package app.refresh

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine
import org.junit.Assert.assertEquals
import org.junit.Test

class RefreshCoroutineTest {
    @Test
    fun refreshRepliesTheValueOrRefreshError() {
        val replies = ArrayList<String>()
        val result = object : F2.l {
            override fun a(value: Any?) { replies.add("value $value") }
            override fun b() {}
            override fun c(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add("$errorCode $errorMessage") }
        }
        var pending: Continuation<Any?>? = null
        val refresher = object : Refresher {
            override suspend fun refresh(id: String): Any? =
                if (id == "gone") throw IOException("not found: $id") else suspendCoroutine { pending = it }
        }
        val scope = object : Q2.u_2 {}
        val done = Continuation<Unit>(EmptyCoroutineContext) { it.getOrThrow() }

        refreshTask(refresher, "feed", result).startCoroutine(scope, done)
        assertEquals(emptyList<String>(), replies)
        pending!!.resume(42)
        refreshTask(refresher, "gone", result).startCoroutine(scope, done)
        assertEquals(listOf("value 42", "REFRESH_ERROR not found: gone"), replies)
    }
}
