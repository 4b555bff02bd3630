/*
 * Checks SdkVersions.isAtLeastTiramisu against faked levels and codenames: the current level with
 * REL counts, 32 counts only under the preview codenames Tiramisu and Baklava (not REL or S), and
 * 31 does not count even as Tiramisu.
 */
package compat

import android.os.Build
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SdkVersionsTest {
    private fun at(sdk: Int, codename: String): Boolean {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        ShadowBuild.setVersionCodename(codename)
        return SdkVersions.isAtLeastTiramisu()
    }

    @Test fun tiramisuByLevelOrPreviewCodename() {
        val sdk = Build.VERSION.SDK_INT
        try {
            assertTrue(at(sdk, "REL"))
            assertFalse(at(32, "REL"))
            assertTrue(at(32, "Tiramisu"))
            assertFalse(at(32, "S"))
            assertTrue(at(32, "Baklava"))
            assertFalse(at(31, "Tiramisu"))
        } finally {
            // Puts SDK_INT back so other tests run at the real level.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
