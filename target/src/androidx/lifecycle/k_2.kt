// Stand-in for androidx's Lifecycle.Event (release name androidx.lifecycle.k_2): the events used.
package androidx.lifecycle

enum class k_2 { ON_PAUSE, ON_STOP }
