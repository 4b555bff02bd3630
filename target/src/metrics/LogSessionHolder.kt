// Stand-in for media3's PlayerId.LogSessionIdApi31: the log session id a player reports under.
package metrics

class LogSessionHolder {
    @JvmField var logSessionId: Any? = android.media.metrics.LogSessionId.LOG_SESSION_ID_NONE
}
