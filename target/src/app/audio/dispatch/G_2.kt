// Stand-in for media3's DefaultAudioProcessorChain (release name G_2): processors in run order.
package app.audio.dispatch

class G_2(@JvmField val a: Array<V.m_2>)
