// Stand-in for a media3 class (release name j0.B_2), passed through unread.
package j0

class B_2
