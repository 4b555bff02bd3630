// Stand-in: media3's AudioAttributes under the reader's name (release name U.d_2).
package media

typealias AttributesSpec = U.d_2
