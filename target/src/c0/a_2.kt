// Stand-in for media3's BaseRenderer (release name c0.a_2); h is the track type
// (1 audio, 2 video, 3 text, 4 image, 5 metadata, 6 camera motion).
package c0

open class a_2(@JvmField val h: Int)
