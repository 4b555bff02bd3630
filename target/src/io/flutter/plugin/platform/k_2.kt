// Stand-in for a Flutter platform-view class (release name io.flutter.plugin.platform.k_2).
package io.flutter.plugin.platform

fun interface k_2 {
    fun c(flag: Boolean)
}
