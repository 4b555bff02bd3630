// Stand-in for media3's Consumer (release name X.i_2).
package X

interface i_2 {
    fun accept(listener: Any?)
}
