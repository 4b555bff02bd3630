// Stand-in for media3's AudioRendererEventListener (reader's name).
package app.audio.dispatch

interface RendererEventListener
