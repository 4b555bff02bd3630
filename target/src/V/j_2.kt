// Stand-in for media3's AudioProcessor.AudioFormat (release name V.j_2): rate, channels, encoding.
package V

class j_2(@JvmField val a: Int, @JvmField val b: Int, @JvmField val c: Int)
