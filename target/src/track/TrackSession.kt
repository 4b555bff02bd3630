// Stand-in for a library track session (reader's name track.TrackSession): applies a format update.
package track

fun interface TrackSession {
    fun applyUpdate(update: format.FormatUpdate)
}
