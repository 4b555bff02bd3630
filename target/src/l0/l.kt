// Stand-in for media3's DefaultTrackSelector.TextTrackInfo (release name l0.l): one track of a group.
package l0

class l(
    @JvmField val rendererIndex: Int,
    @JvmField val group: U.b0_2,
    @JvmField val index: Int,
    @JvmField val params: j_2?,
    @JvmField val support: Int,
    @JvmField val firstLabel: String?,
    @JvmField val secondLabel: String?,
)
