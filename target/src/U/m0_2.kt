// Stand-in for a media3 class (release name U.m0_2): q is what TaskRunnable 8 runs.
package U

fun interface m0_2 {
    fun q()
}
