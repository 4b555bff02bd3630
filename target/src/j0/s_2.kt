// Stand-in for media3's LoadEventInfo (release name j0.s_2), passed through unread.
package j0

class s_2
