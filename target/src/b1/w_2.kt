// Stand-in for media3's codec scoring function (release name b1.w_2): lower scores are preferred.
package b1

interface w_2 {
    fun a(info: android.media.MediaCodecInfo): Int
}
