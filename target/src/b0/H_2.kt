// Stand-in for a media3 class (release name b0.H_2): g is its handler (b0.z0_2).
package b0

class H_2(@JvmField val g: Any)
