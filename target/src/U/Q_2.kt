// Stand-in for a media3 value class (release name U.Q_2), passed through unread.
package U

class Q_2
