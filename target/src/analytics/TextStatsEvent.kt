// Stand-in for a media3 analytics event (reader's name analytics.TextStatsEvent): its time, value
// and kind.
package analytics

class TextStatsEvent(@JvmField val time: Long, @JvmField val value: String, @JvmField val kind: Int)
