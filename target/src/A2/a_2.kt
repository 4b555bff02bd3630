// Stand-in for Flutter's engine holder (release name A2.a_2): b.f is the engine's FlutterJNI.
package A2

class a_2(@JvmField val b: Engine) {
    class Engine(@JvmField val f: Any?)
}
