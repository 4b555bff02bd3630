// Stand-in for media3's audio output provider (release name I).
package app.audio.dispatch

class I(@JvmField val a: app.audio.DataHolder)
