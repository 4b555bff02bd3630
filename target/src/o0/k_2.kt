// Stand-in for media3's MediaCodecVideoRenderer (release name o0.k_2).
package o0

class k_2(val builder: i_2) : c0.a_2(2)
