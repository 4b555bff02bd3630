// Stand-in for a media3 callback (release name V.b_2): when c.g is set it calls a.g.S(3, false).
package V

class b_2(@JvmField val a: Owner, @JvmField val c: Flags) {
    class Owner(@JvmField val g: Target)
    class Flags(@JvmField var g: Boolean)
    fun interface Target {
        fun S(state: Int, flag: Boolean)
    }
}
