package mediascan

import io.flutter.plugin.common.MethodChannel.Result

/** Kind 2 (the one in use): answers that the folder to list does not exist. */
class MainPoster(
  private val result: Result,
  private val path: String,
  private val kind: Int,
) : Runnable {
  override fun run() {
    result.error("DIRECTORY_NOT_FOUND", "Directory does not exist: $path", null)
  }
}
