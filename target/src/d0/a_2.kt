// Stand-in for media3's AnalyticsListener.EventTime (release name d0.a_2).
package d0

class a_2
