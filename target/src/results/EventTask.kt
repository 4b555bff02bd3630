// Stand-in for a media3 listener event (reader's name results.EventTask): its kind and value.
package results

class EventTask(@JvmField val kind: Int, @JvmField val value: Any?)
