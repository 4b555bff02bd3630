// Stand-in for media3's MediaSourceEventListener.EventDispatcher (release name f0.e): window index
// and media period id.
package f0

class e(@JvmField val a: Int, @JvmField val b: Any?)
