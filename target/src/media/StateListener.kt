// Stand-in for media3's Player.Listener (reader's name media.StateListener).
package media

interface StateListener
