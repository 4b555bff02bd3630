// Stand-in for a media3 task (release name b0.k0_2): i its owner (b0.m0_2), h its value.
package b0

class k0_2(@JvmField val i: Any, @JvmField val h: Any?)
