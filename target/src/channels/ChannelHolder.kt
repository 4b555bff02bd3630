// The reply wrapper under the name channels.ChannelHolder.
package channels

typealias ChannelHolder = app.audio.ResultWrapper
