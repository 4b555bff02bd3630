// Stand-in for media3's CameraMotionRenderer (release name p0.b_2).
package p0

class b_2 : c0.a_2(6)
