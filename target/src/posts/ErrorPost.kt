// Stand-in for the tag-library plugin's error post: answers the reply with the exception's message.
package posts

import results.PluginResult

class ErrorPost(private val result: PluginResult, private val error: Exception, private val kind: Int) : Runnable {
    override fun run() = result.error("LIST_ERROR", error.message, null)
}
