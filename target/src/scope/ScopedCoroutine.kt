// Stand-in for kotlinx.coroutines' ScopeCoroutine: a job that runs a scoped block inside its parent.
package scope

open class ScopedCoroutine : coroutines.CoroutineJob()
