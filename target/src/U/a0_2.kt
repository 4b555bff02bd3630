// Stand-in for a media3 class (release name U.a0_2), passed through unread.
package U

class a0_2
