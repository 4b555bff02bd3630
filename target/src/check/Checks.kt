// Stand-in for media3's Assertions under the reader's name.
package check

object Checks {
    @JvmStatic fun checkState(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }
}
