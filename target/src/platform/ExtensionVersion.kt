// Stand-in for the platform's R extension level (android.os.ext.SdkExtensions) under the reader's name.
package platform

import android.os.Build
import android.os.ext.SdkExtensions

object ExtensionVersion {
    fun get(): Int = SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
}
