// Stand-in for kotlinx.coroutines' Mutex and the continuation of its waiter.
package sync

interface MutexLock {
    fun unlock(owner: Any?)
}

interface LockContinuation
