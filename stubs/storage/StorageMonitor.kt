// Stand-in for a storage plugin's volume monitor: the event sink its broadcasts go to.
package storage

import io.flutter.plugin.common.EventChannel

class StorageMonitor {
    @JvmField var eventSink: EventChannel.EventSink? = null
}
