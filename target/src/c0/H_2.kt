// Stand-in for a media3 message sender (release name c0.H_2), passed but not kept.
package c0

class H_2
