// Stand-in for media3's EditedMediaItem (release name media.callbacks.B_2): one item of a sequence.
package media.callbacks

class B_2
