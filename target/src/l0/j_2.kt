// Stand-in for media3's DefaultTrackSelector.Parameters (release name l0.j_2), passed through unread.
package l0

class j_2
