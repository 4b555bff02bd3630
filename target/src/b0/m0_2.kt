// Stand-in for a media3 class (release name b0.m0_2): d takes a task's value.
package b0

class m0_2(@JvmField val d: Sink) {
    fun interface Sink {
        fun e(value: Any?)
    }
}
