// Stand-in for media3's MediaLoadData (release name j0.x_2), passed through unread.
package j0

class x_2
