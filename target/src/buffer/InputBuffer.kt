// Stand-in for media3's DecoderInputBuffer: the buffer a metadata decoder is handed.
package buffer

class InputBuffer
