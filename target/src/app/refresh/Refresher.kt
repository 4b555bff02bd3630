// Stand-in for the interface the refresh coroutine's caller hands in.
package app.refresh

interface Refresher {
    suspend fun refresh(id: String): Any?
}
