// Stand-in for a media3 value class (release name U.d_2), passed through unread.
package U

class d_2
