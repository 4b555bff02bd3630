// Stand-in for media3's MediaItem: the file a player loads.
package media

class PlaybackItem(@JvmField val path: String)
