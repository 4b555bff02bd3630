// Stand-in for a library format update (reader's name format.FormatUpdate).
package format

class FormatUpdate
