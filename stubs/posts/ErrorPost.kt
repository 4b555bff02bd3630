// Stand-in for the tag-library plugin's error post: answers the reply with the exception's message.
package posts

import io.flutter.plugin.common.MethodChannel.Result

class ErrorPost(private val result: Result, private val error: Exception, private val kind: Int) : Runnable {
    override fun run() = result.error("LIST_ERROR", error.message, null)
}
