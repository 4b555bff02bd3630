// Stand-in for a media3 value class (release name U.L), passed through unread.
package U

class L
