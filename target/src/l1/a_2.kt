// Stand-in for a media3 utility (release name l1.a_2): c0 is the locale-independent upper case.
package l1

import java.util.Locale

object a_2 {
    @JvmStatic fun c0(text: String?): String? = text?.uppercase(Locale.US)
}
