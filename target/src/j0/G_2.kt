// Stand-in for media3's MediaSourceEventListener (release name j0.G_2).
package j0

interface G_2 {
    fun q(windowIndex: Int, mediaPeriodId: Any?, data: x_2?)
}
