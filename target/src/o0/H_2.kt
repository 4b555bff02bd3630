// Stand-in for media3's VideoRendererEventListener (release name o0.H_2).
package o0

interface H_2
