// Stand-in for a media3 value class (release name U.P_2), passed through unread.
package U

class P_2
