// Stand-in for a queued task (release name n2.d_2): a is what it runs.
package n2

class d_2(@JvmField val a: Runnable)
