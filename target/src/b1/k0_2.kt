// Stand-in for a media3 task (release name b1.k0_2): b runs it.
package b1

fun interface k0_2 {
    fun b()
}
