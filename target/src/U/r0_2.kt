// Stand-in for media3's VideoSize (release name U.r0_2): a is the width.
package U

class r0_2(@JvmField val a: Int)
