// Stand-in for a media3 value class (release name U.h0_2), passed through unread.
package U

class h0_2
