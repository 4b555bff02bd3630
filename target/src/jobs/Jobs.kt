// Stand-ins for a library's job and client registry under the reader's names in package jobs.
package jobs

/** A job; running until the scheduler finishes it. */
class Job(@JvmField val id: Int) {
    @Volatile @JvmField var running = true
    fun isRunning() = running
}

object JobScheduler {
    @JvmField val lock = Any()
    @JvmField val jobsById = HashMap<Int, Job>()
    @JvmField var runningCount = 0

    /** The job is done: no longer running nor listed. */
    @JvmStatic fun finish(job: Job) {
        job.running = false
        jobsById.remove(job.id)
    }
}

/** A client's connection: onAttach runs when it is handed over, task carries its job as state. */
class Connection(@JvmField val onAttach: Runnable, @JvmField val task: Task?, private val key: Any?) {
    fun key(): Any? = key

    class Task(@JvmField val state: Any)
}

class Client(@JvmField val onConnected: Runnable) {
    @JvmField var connection: Connection? = null
}

/** The clients, pending and active, and the clients by connection key; refresh updates one. */
open class ClientRegistry {
    @JvmField var closed = false
    @JvmField val pendingClients = HashSet<Any>()
    @JvmField val activeClients = HashSet<Any>()
    @JvmField val clientsByKey = HashMap<Any?, Any>()

    open fun refresh(client: Client) {}
}
