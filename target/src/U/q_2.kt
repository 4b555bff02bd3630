// Stand-in for a media3 value class (release name U.q_2), passed through unread.
package U

class q_2
