package app.audio

import coroutines.CoroutineJob
import coroutines.JobHandle
import coroutines.JobKey
import coroutines.JobParents
import flow.SafeFlowCollector
import scope.ScopedCoroutine
import kotlin.coroutines.CoroutineContext

class EventForwarder(
    private val variant: Int,
    private val owner: Any,
) : (Any?, Any?) -> Any? {
    /**
     * Variant 0 relays engine events to the status sink. Any other variant is one fold step over an
     * emission context, returning the running count of elements that match the collector's
     * context.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (variant) {
        0 -> {
            val event = p1 as String
            val statusJson = p2 as String
            (owner as CrossfadeEngine).let { ce ->
                ce.statusSink?.success(mapOf("event" to event, "statusJson" to statusJson))
                // Only "device_detached" also updates the shared exclusive state; every other
                // event is just forwarded.
                if (event == "device_detached") {
                    CrossfadeEngine.updateExclusiveState(true)
                }
            }
            Unit
        }

        else -> {
            val count = p1 as Int
            val element = p2 as CoroutineContext.Element
            val key = element.key
            val collectElement = (owner as SafeFlowCollector).collectContext[key]
            if (key == JobKey.instance) {
                val job = collectElement as CoroutineJob?
                var j: CoroutineJob? = element as CoroutineJob
                // Climb through scoped coroutines until the collecting job (or a non-scoped job) is reached.
                while (j != null) {
                    if (j === job || j !is ScopedCoroutine) break
                    j = (JobParents.parentHandle[j] as JobHandle?)?.parent
                }
                // Fails when the emission's job, after skipping scoped coroutines, is not the
                // collecting job.
                check(j === job) {
                    "Flow invariant is violated:\n" +
                    "\t\tEmission from another coroutine is detected.\n" +
                    "\t\tChild of $j, expected child of $job.\n" +
                    "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                    "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                }
                // The job counts only when the collector's context had one.
                if (job != null) count + 1 else count
            } else {
                // Int.MIN_VALUE marks a mismatch; later +1 steps keep the total far below any real
                // count.
                if (element !== collectElement) Int.MIN_VALUE else count + 1
            }
        }
    }
}
