// Stand-in for Flutter's MethodChannel.Result (release name F2.l): the one reply of a method call.
// Every name the code calls it by (success, notImplemented, error, send, complete, reply) lands on a, b, c.
package F2

interface l {
    fun a(value: Any?)
    fun b()
    fun c(errorCode: String, errorMessage: String?, errorDetails: Any?)

    fun success(value: Any?) = a(value)
    fun notImplemented() = b()
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = c(errorCode, errorMessage, errorDetails)
    fun send(value: Any?) = a(value)
    fun complete(value: Any?) = a(value)
    fun reply(value: Any?) = a(value)
}
