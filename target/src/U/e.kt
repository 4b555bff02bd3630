// Stand-in for a media3 value class (release name U.e), passed through unread.
package U

class e
