// Stand-in for an audio plugin's event sink: sends a named event with its arguments to Dart.
package session

fun interface AudioEventSink {
    fun send(method: String, arguments: Any?)
}
