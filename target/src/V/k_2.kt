// Stand-in for media3's AudioProcessor.StreamMetadata (release name V.k_2).
package V

class k_2 {
    companion object {
        @JvmField val b = k_2()
    }
}
