// Stand-in for a media3 callback (release name F2.b_2): h is the transformer internals (q0_2).
package F2

class b_2(@JvmField val h: Any)
