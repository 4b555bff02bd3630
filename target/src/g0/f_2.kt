// Stand-in for media3's ImageRenderer (release name g0.f_2).
package g0

class f_2(val decoderFactory: M.n_2) : c0.a_2(4)
