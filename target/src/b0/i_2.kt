// Stand-in for media3's debug trace utility (release name b0.i_2), used as a lock.
package b0

class i_2
