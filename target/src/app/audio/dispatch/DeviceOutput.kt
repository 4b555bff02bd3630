// Stand-in for media3's audio output (reader's name DeviceOutput): its capabilities watcher.
package app.audio.dispatch

class DeviceOutput(@JvmField val capabilitiesWatcher: engine.AudioCapabilitiesWatcher?)
