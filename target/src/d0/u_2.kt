// Stand-in for media3's PlayerId (release name d0.u_2), passed through unread.
package d0

class u_2
