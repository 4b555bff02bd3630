package app.audio

import android.content.Context

/** Work a receiver hands to an executor; kind 5 has the network-type observer re-read the type. */
class DispatchedTask(val kind: Int, val target: Any, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            5 -> ((target as DeviceEventReceiver).owner as X.x_2).c(argument as Context?)
        }
    }
}
