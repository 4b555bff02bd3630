// Stand-in for media3's Format (release name U.s_2): sample MIME type, rate, channels, PCM encoding.
package U

class s_2(@JvmField val n: String?, @JvmField val G: Int, @JvmField val F: Int, @JvmField val H: Int)
