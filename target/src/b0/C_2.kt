// Stand-in for a media3 callback (release name b0.C_2), passed but not kept.
package b0

class C_2
