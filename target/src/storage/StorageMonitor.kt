// Stand-in for a storage plugin's volume monitor: the event sink its broadcasts go to.
package storage

class StorageMonitor {
    @JvmField var eventSink: channel.EventOutput? = null
}
