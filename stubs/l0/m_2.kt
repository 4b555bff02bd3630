// Stand-in for media3's DefaultTrackSelector.TrackInfo.Factory (release name l0.m_2).
package l0

import com.google.common.collect.ImmutableList

interface m_2 {
    fun a(rendererIndex: Int, group: U.b0_2, support: IntArray): ImmutableList<*>
}
