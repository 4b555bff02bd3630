// Stand-in for media3's ExoPlayer interface; the player stand-in c0.z_2 implements it.
package androidx.media3.exoplayer

interface ExoPlayer
