// Stand-in for a native bridge's opaque handle types and the cleanup action run for each.
package bridge

interface CleanupAction : Runnable

class OpaqueSession
class OpaqueDecoder
class OpaqueDevice
class OpaqueStream
class OpaquePlayer
class OpaqueBuffer
class OpaqueMixer
class OpaqueQueue
class OpaqueTimer
class OpaqueWriter
