// Stand-in for media3's AudioProcessor.UnhandledAudioFormatException (release name V.l).
package V

class l(format: j_2) : Exception("Unhandled input format: ${format.a} Hz ${format.b} ch encoding ${format.c}")
