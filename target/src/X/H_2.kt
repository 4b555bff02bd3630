// Stand-in for media3's Clock (release name X.H_2), passed through unread.
package X

interface H_2
