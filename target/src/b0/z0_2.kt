// Stand-in for a media3 handler (release name b0.z0_2): f hands it a task.
package b0

fun interface z0_2 {
    fun f(task: F_2, flag: Boolean)
}
