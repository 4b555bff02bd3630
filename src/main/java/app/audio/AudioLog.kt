/*
 * Sends each log message to logcat at the given priority and, when logFile is set, also appends
 * one formatted line to that file. log hands file appends to a single-thread executor, so the
 * caller does not wait and lines are written in the order they were submitted. writeCrash appends
 * on the calling thread instead, so its line is in the file before it returns. Both use formatLine
 * for the line layout, and both drop write errors through runCatching.
 */
package app.audio

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AudioLog {
    private const val CORE_TAG = "AudioCore"
    /**
     * The single worker thread runs appends one at a time, so lines from concurrent callers never
     * interleave and keep their submission order.
     */
    val logExecutor: ExecutorService =
        Executors.newSingleThreadExecutor(NativeLogThreadFactory())

    /**
     * Null turns off file output for both log and writeCrash. Each call reads it once into a
     * local, so a later change does not redirect a write that is already queued.
     */
    @Volatile
    var logFile: File? = null

    @Volatile
    var crashLogEnabled: Boolean = false

    @JvmField
    @Volatile
    var defaultCrashHandler: Thread.UncaughtExceptionHandler? = null

    @JvmStatic
    fun logDebug(tag: String, message: String) {
        log(android.util.Log.DEBUG, tag, message)
    }

    fun logWarning(message: String) {
        log(android.util.Log.WARN, CORE_TAG, message)
    }

    fun log(
        priority: Int,
        tag: String,
        message: String,
        throwable: Exception? = null,
    ) {
        // Any priority other than VERBOSE, DEBUG, INFO or WARN, ASSERT included, goes to Log.e and
        // gets the letter "E" below.
        when (priority) {
            android.util.Log.VERBOSE ->
                android.util.Log.v(tag, message, throwable)
            android.util.Log.DEBUG ->
                android.util.Log.d(tag, message, throwable)
            android.util.Log.INFO ->
                android.util.Log.i(tag, message, throwable)
            android.util.Log.WARN ->
                android.util.Log.w(tag, message, throwable)
            else ->
                android.util.Log.e(tag, message, throwable)
        }

        val file = logFile ?: return
        val level = when (priority) {
            android.util.Log.VERBOSE -> "V"
            android.util.Log.DEBUG -> "D"
            android.util.Log.INFO -> "I"
            android.util.Log.WARN -> "W"
            else -> "E"
        }
        // The timestamp is epoch milliseconds as a decimal string, taken when log is called rather
        // than when the queued write runs.
        val line = formatLine(
            timestamp = System.currentTimeMillis().toString(),
            level = level,
            subTag = tag,
            message = message,
            throwable = throwable,
        )
        logExecutor.execute {
            runCatching {
                file.appendText(line + System.lineSeparator())
            }
        }
    }

    /**
     * Uses level "F/Crash" with no sub-tag, and appends without going through logExecutor.
     */
    @JvmStatic
    fun writeCrash(message: String, throwable: Throwable?) {
        val file = logFile ?: return
        val line = formatLine(
            timestamp = System.currentTimeMillis().toString(),
            level = "F/Crash",
            subTag = null,
            message = message,
            throwable = throwable,
        )
        runCatching {
            file.appendText(line + System.lineSeparator())
        }
    }

    /**
     * Example: formatLine("123", "D", "AudioCore", "hi", null) gives "[123][D/AudioCore] hi". A
     * throwable adds " | " and its full stack trace, which runs over several lines.
     */
    fun formatLine(
        timestamp: String,
        level: String,
        subTag: String?,
        message: String,
        throwable: Throwable?,
    ): String = buildString {
        append('[').append(timestamp).append("][").append(level)
        if (subTag != null) {
            append('/').append(subTag)
        }
        append("] ").append(message)
        if (throwable != null) {
            append(" | ").append(throwable.stackTraceToString())
        }
    }
}
