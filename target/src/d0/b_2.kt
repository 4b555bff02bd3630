// Stand-in for media3's AnalyticsListener (release name d0.b_2): the callbacks the handlers call.
package d0

import java.io.IOException

interface b_2 {
    fun K(player: U.V_2?, events: b0.f0_2) {}
    fun u(time: a_2?, value: U.L?) {}
    fun v(time: a_2?, value: U.Q_2?) {}
    fun e(time: a_2?, value: U.P_2?) {}
    fun f(time: a_2?, value: U.h0_2?) {}
    fun z(time: a_2?, data: j0.x_2?) {}
    fun G(time: a_2?, counters: c0.c_2?) {}
    fun w(time: a_2?, attributes: U.d_2?) {}
    fun m(time: a_2?, size: U.r0_2?) {}
    fun p(time: a_2?, value: Any?) {}
    fun E(time: a_2?, data: j0.x_2?, error: IOException?) {}
}
