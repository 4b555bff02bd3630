/*
 * Reports whether the device runs Android 13 (Tiramisu) or later, including preview builds of the
 * release before it. isAtLeastTiramisu accepts API 33 and above and rejects anything below S_V2.
 * On an S_V2 build it lets prevTiramisu decide from the build codename.
 */
package compat

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

/**
 * Utility to check Android SDK version capabilities.
 */
object SdkVersions {
  /**
   * Runs once, on first access of the object; each query is guarded by API 30 (R), where
   * SdkExtensions first exists.
   */
  init {
    val sdk = Build.VERSION.SDK_INT
    if (sdk >= Build.VERSION_CODES.R) {
      SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
    }
    if (sdk >= Build.VERSION_CODES.R) {
      SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
    }
    if (sdk >= Build.VERSION_CODES.R) {
      SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
    }
    if (sdk >= Build.VERSION_CODES.R) {
      SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
    }
  }

  fun isAtLeastTiramisu(): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) true
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) prevTiramisu(Build.VERSION.CODENAME)
    else false

  private fun prevTiramisu(codeName: String): Boolean {
    // "REL" marks a final release, so a released S_V2 build counts as not Tiramisu.
    if ("REL" == codeName) {
      return false
    }
    // Preview builds report a codename; known codenames are ranked by index, others compared by name.
    val buildIndex: Int? = if (codeName.uppercase(Locale.ROOT) == "BAKLAVA") 0 else null
    val targetIndex: Int? = if ("Tiramisu".uppercase(Locale.ROOT) == "BAKLAVA") 0 else null
    return if (buildIndex != null && targetIndex != null) {
      buildIndex >= targetIndex
    } else if (buildIndex == null && targetIndex == null) {
      // For example, codename "Tiramisu" becomes "TIRAMISU" >= "TIRAMISU", giving true, while
      // "Sv2" becomes "SV2", which sorts before it and gives false.
      codeName.uppercase(Locale.ROOT) >= "Tiramisu".uppercase(Locale.ROOT)
    } else {
      // Only a build named "BAKLAVA" reaches this branch, and it returns true.
      buildIndex != null
    }
  }
}
