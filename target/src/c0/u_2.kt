// Stand-in for the player's component listener (release name c0.u_2): it hears every renderer.
package c0

open class u_2 : o0.H_2
