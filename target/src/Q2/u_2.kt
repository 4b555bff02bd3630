// Stand-in for kotlinx.coroutines' CoroutineScope (release name Q2.u_2), the refresh block's receiver.
package Q2

interface u_2
