// Stand-in for media3's Assertions (release name a.a_2).
package a

object a_2 {
    /** checkState. */
    @JvmStatic fun s(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }
}
