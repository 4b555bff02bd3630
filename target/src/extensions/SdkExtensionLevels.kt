// Stand-in for androidx.core's SDK extension lookup: the platform's extension version per level.
package extensions

object SdkExtensionLevels {
    fun query(level: Int): Int = android.os.ext.SdkExtensions.getExtensionVersion(level)
}
