/*
 * Covers two RunnableTask kinds with plain JUnit. Kind 9 moves a client from a registry's pending
 * set to its active set and refreshes clients. Kind 10 runs a command for a job and then finishes
 * the job. The Registry subclass overrides refresh to record which clients were refreshed and in
 * what order.
 */
package app.audio.dispatch

import jobs.Client
import jobs.ClientRegistry
import jobs.Connection
import jobs.Job
import jobs.JobScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class RunnableTaskTest {
    class Registry : ClientRegistry() {
        val refreshed = mutableListOf<Client>()
        override fun refresh(client: Client) { refreshed += client }
    }

    /**
     * Builds a client whose connection has an optional job task and a key.
     */
    private fun client(job: Job?, key: Any?) = Client {}.apply { connection = Connection({}, job?.let { Connection.Task(it) }, key) }

    @Test fun addedClientDropsItsKeyUnlessItsJobRuns() {
        val old = client(null, null)
        val stopped = client(Job(1).apply { running = false }, "a")
        val running = client(Job(2), "b")
        val registry = Registry().apply { activeClients += old; pendingClients.addAll(listOf(stopped, running)); clientsByKey += mapOf("a" to stopped, "b" to running) }
        RunnableTask(9, registry, stopped).run()
        // stopped moves to active and loses its key a because its job is not running. It is
        // refreshed before the already active old client.
        assertEquals(listOf(setOf(running), setOf(old, stopped), setOf("b"), listOf(stopped, old)),
            listOf(registry.pendingClients, registry.activeClients, registry.clientsByKey.keys, registry.refreshed))
        RunnableTask(9, registry, running).run()
        // A client whose job is running keeps its key.
        assertEquals(setOf("b"), registry.clientsByKey.keys)
    }

    @Test fun closedRegistryIgnoresClients() {
        val added = client(null, null)
        val registry = Registry().apply { closed = true; pendingClients += added }
        RunnableTask(9, registry, added).run()
        // A closed registry leaves the client pending and refreshes nothing.
        assertEquals(listOf(setOf(added), emptySet<Any>(), emptyList<Any>()), listOf(registry.pendingClients, registry.activeClients, registry.refreshed))
    }

    @Test fun jobFinishesEvenWhenItsCommandThrows() {
        val jobs = List(2) { Job(it) }
        jobs.forEach { JobScheduler.jobsById[it.id] = it }
        JobScheduler.runningCount = 2
        var ran = false
        RunnableTask(10, Runnable { ran = true }, jobs[0]).run()
        val thrown = runCatching { RunnableTask(10, Runnable { throw IllegalStateException() }, jobs[1]).run() }.exceptionOrNull()
        // Both jobs end finished: the count drops from 2 to 0 and the id map empties even though
        // the second command threw. That exception still reaches the caller.
        assertEquals(listOf(true, 0, emptyMap<Int, Job>(), IllegalStateException::class.java),
            listOf(ran, JobScheduler.runningCount, JobScheduler.jobsById, thrown?.javaClass))
        assertFalse(jobs.any { it.isRunning() })
    }
}
