// Stand-in for kotlinx.coroutines' Job, its context key, its parent handle and the handles' store.
package coroutines

import java.util.WeakHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class JobKey private constructor() : CoroutineContext.Key<CoroutineJob> {
    companion object {
        @JvmField val instance = JobKey()
    }
}

open class CoroutineJob : AbstractCoroutineContextElement(JobKey.instance)

class JobHandle(@JvmField val parent: CoroutineJob?)

object JobParents {
    @JvmField val parentHandle = WeakHashMap<CoroutineJob, Any?>()
}
