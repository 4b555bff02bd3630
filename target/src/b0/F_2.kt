// Stand-in for a media3 task (release name b0.F_2): its holder and kind.
package b0

class F_2(@JvmField val a: H_2, @JvmField val b: Int)
