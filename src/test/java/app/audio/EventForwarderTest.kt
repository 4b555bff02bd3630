/*
 * Tests the check EventForwarder applies, for a collector's context, to each element of an
 * emission's coroutine context, folded into a running count.
 */
package app.audio

import coroutines.CoroutineJob
import coroutines.JobHandle
import coroutines.JobParents
import flow.SafeFlowCollector
import scope.ScopedCoroutine
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class EventForwarderTest {
    private class Tag : AbstractCoroutineContextElement(Key) { companion object Key : CoroutineContext.Key<Tag> }

    @Test
    fun emissionContextMatchesCollectorsOrViolatesFlowInvariant() {
        val job = CoroutineJob()
        val tag = Tag()
        val step = EventForwarder(1, SafeFlowCollector(job + tag))
        // Folds every element of the emission context through step, starting at 0; a negative
        // result marks a mismatch.
        fun count(emission: CoroutineContext) = emission.fold(0) { n, e -> step(n, e) as Int }

        val scoped = ScopedCoroutine().also { JobParents.parentHandle[it] = JobHandle(job) }
        assertEquals(2, count(scoped + tag))
        // A fresh Tag is a different element, since AbstractCoroutineContextElement keeps identity
        // equality, so the count goes negative; a job unrelated to the collector's throws instead.
        assertTrue(count(job + Tag()) < 0)

        val foreign = CoroutineJob()
        val e = assertThrows(IllegalStateException::class.java) { count(foreign + tag) }
        assertTrue(e.message!!.startsWith("Flow invariant is violated:\n\t\tEmission from another coroutine is detected."))
    }
}
