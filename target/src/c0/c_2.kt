// Stand-in for media3's DecoderCounters (release name c0.c_2), passed through unread.
package c0

class c_2
