// Stand-in for media3's AudioOffloadSupport (release name e).
package app.audio.dispatch

class e
