package mediascan

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class ScanCompletionListener(
  private val uriHolder: Ref.ObjectRef<Uri?>,
  private val latch: CountDownLatch,
) : MediaScannerConnection.OnScanCompletedListener {
  override fun onScanCompleted(path: String?, uri: Uri?) {
    Log.d("FlutterTaglibPlugin", "scanFile Callback: path=$path, uri=$uri")
    // The uri is set before the count drops, so a waiter on the latch sees it; it may be null.
    uriHolder.element = uri
    latch.countDown()
  }
}
