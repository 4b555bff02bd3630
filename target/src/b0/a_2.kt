// Stand-in for a media3 listener event (release name b0.a_2) of one kind.
package b0

class a_2(@JvmField val a: Int)
