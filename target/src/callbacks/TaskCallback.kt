// The reply wrapper under the name callbacks.TaskCallback.
package callbacks

typealias TaskCallback = app.audio.ResultWrapper
