// Stand-in for a media3 value class (release name U.V_2), passed through unread.
package U

class V_2
