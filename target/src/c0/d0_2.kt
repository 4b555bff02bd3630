// Stand-in for media3's PlayerMessage (release name c0.d0_2): a_3 its target, c its type, d its
// payload; a(processed) marks it delivered.
package c0

class d0_2(@JvmField val a_3: Target, @JvmField val c: Int, @JvmField val d: Any?) {
    @JvmField var processed = false

    @Synchronized
    fun a(processed: Boolean) {
        this.processed = processed
        (this as Object).notifyAll()
    }

    fun interface Target {
        fun b(type: Int, payload: Any?)
    }
}
