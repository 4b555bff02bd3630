// Stand-in for media3's NetworkTypeObserver (release name X.x_2): a its executor, b() the network
// type, c(context) re-reads it from the connectivity service.
package X

import android.content.Context
import android.net.ConnectivityManager
import java.util.concurrent.Executor

class x_2(@JvmField val a: Executor) {
    private var networkType = 0

    @Synchronized fun b(): Int = networkType

    @Suppress("DEPRECATION")
    @Synchronized fun c(context: Context?) {
        val info = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo
        networkType = when {
            info == null || !info.isConnected -> 1
            info.type == ConnectivityManager.TYPE_WIFI -> 2
            info.type == ConnectivityManager.TYPE_ETHERNET -> 7
            info.type == ConnectivityManager.TYPE_MOBILE -> 6
            else -> 8
        }
    }
}
