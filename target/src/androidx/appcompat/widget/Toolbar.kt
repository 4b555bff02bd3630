// Stand-in for androidx's Toolbar: P its expanded action view presenter, whose h is the item.
package androidx.appcompat.widget

import android.view.MenuItem

class Toolbar {
    @JvmField var P: Presenter? = null

    class Presenter(@JvmField var h: MenuItem?)
}
