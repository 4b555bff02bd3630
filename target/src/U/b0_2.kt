// Stand-in for media3's TrackGroup (release name U.b0_2): a_3 is its track count.
package U

class b0_2(@JvmField val a_3: Int)
