// Stand-in for a library's lazily created session, its holder and the error recorded as its outcome.
package session

import java.util.concurrent.CompletableFuture

interface AudioSession {
    fun close()
}

class SessionError(@JvmField val cause: Throwable)

class SessionHolder(@JvmField val lazySession: Lazy<Any?>) {
    @JvmField val outcome = CompletableFuture<Any?>()
}
