/*
 * Checks a round trip of a Kotlin map, nested maps and lists included, through toWritableMap and
 * back with toHashMap.
 */
package app.bridge

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BridgeConvertersTest {
    @Test
    fun nestedMapsAndListsCrossAndUnsupportedValuesAreSkipped() {
        val map = mapOf(
            "title" to "Show",
            "live" to true,
            "rate" to 1.5,
            "count" to 3,
            "skipped" to 4L,
            "none" to null,
            "nested" to mapOf("list" to listOf("a", 2, 3f, null, mapOf("deep" to false), listOf(7.0)))
        ).toWritableMap().toHashMap()

        // Only String, Boolean, Double, Int, maps and lists survive. The Long, the null entries
        // and the Float are dropped at every depth, and the Int comes back as an Int.
        assertEquals(
            hashMapOf(
                "title" to "Show",
                "live" to true,
                "rate" to 1.5,
                "count" to 3,
                "nested" to hashMapOf("list" to arrayListOf("a", 2, hashMapOf("deep" to false), arrayListOf(7.0)))
            ),
            map
        )
    }
}
