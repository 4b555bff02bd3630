// Stand-ins for library internals under the reader's names in package platform.
package platform

/** Runs a task under its sync state's lock (controller: core.LoopController, syncState: core.SyncState). */
class GuardedRunner(@JvmField val controller: Any, @JvmField val syncState: Any)

fun interface ValueConsumer {
    fun accept(value: Any?)
}
