/*
 * Checks how the device module answers JavaScript's advertising-status requests, based on the
 * advertising_id and limit_ad_tracking secure settings. Each test writes those settings and calls
 * the module with a recording promise. It then waits until the promise resolves, requiring that
 * the result arrive on the main thread and be the only settlement.
 */
package au.com.lorririo.ctv.modules.device

import android.os.Looper
import android.provider.Settings
import au.com.lorririo.ctv.Start
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class DeviceInformationTest {
    private val activity = Start.launch().get()
    private val app = activity.application
    private val module = Start.reactContext(activity).getNativeModule(DeviceInformation::class.java)

    /** What JavaScript's promise received, in order, and whether the result came on the main thread. */
    private class RecordingPromise : Promise {
        // Each settlement is kept as a kind and payload pair, so a second resolve, or a reject
        // alongside a resolve, shows up as an extra entry.
        val settled = mutableListOf<Pair<String, Any?>>()
        var resolvedOnMainThread = false

        override fun resolve(value: Any?) {
            resolvedOnMainThread = Looper.myLooper() == Looper.getMainLooper()
            // Converted with toHashMap so that it can be compared with the hashMapOf values in the
            // assertions.
            settled.add("resolve" to (value as WritableMap).toHashMap())
        }

        override fun reject(code: String, throwable: Throwable) {
            settled.add("reject" to code)
        }
    }

    /**
     * Polls for up to 10 s, idling the main looper so that work the module posts there can run. It
     * stops at the first resolve. A reject alone keeps it waiting until the deadline, after which
     * the main-thread assert fails.
     */
    private fun call(method: (Promise) -> Unit): RecordingPromise {
        val promise = RecordingPromise()
        method(promise)
        val end = System.currentTimeMillis() + 10_000
        while (promise.settled.none { it.first == "resolve" } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(promise.resolvedOnMainThread)
        return promise
    }

    private fun adSettings(id: String?, limited: Int) {
        Settings.Secure.putString(app.contentResolver, "advertising_id", id)
        Settings.Secure.putInt(app.contentResolver, "limit_ad_tracking", limited)
    }

    @Test
    fun advertisingStatusHandsTheIdentifierOnlyWhenTrackingIsNotLimited() {
        adSettings("ad-id-1", 0)
        assertEquals(
            listOf("resolve" to hashMapOf("isAdvertisingTrackingEnabled" to true, "advertisingIdentifier" to "ad-id-1")),
            call(module::advertisingStatus).settled
        )

        // With tracking limited, the identifier key is absent from the map altogether, not present
        // with a null value.
        adSettings("ad-id-1", 1)
        assertEquals(
            listOf("resolve" to hashMapOf<String, Any>("isAdvertisingTrackingEnabled" to false)),
            call(module::advertisingStatus).settled
        )
    }

    @Test
    fun advertisingStatusReportsTrackingDisabledWhenTheLookupFails() {
        // A missing id with tracking not limited still resolves rather than rejecting: tracking is
        // reported disabled and no identifier is given.
        adSettings(null, 0)
        assertEquals(
            listOf("resolve" to hashMapOf<String, Any>("isAdvertisingTrackingEnabled" to false)),
            call(module::advertisingStatus).settled
        )
    }

    @Test
    fun advertisingStatusFireTvReadsTheSettingsAndFallsBackWhenTheIdIsMissing() {
        adSettings("fire-id", 0)
        assertEquals(
            listOf("resolve" to hashMapOf("isAdvertisingTrackingEnabled" to true, "advertisingIdentifier" to "fire-id")),
            call(module::advertisingStatusFireTv).settled
        )

        // Both a missing id and limited tracking give the fallback of tracking disabled with no
        // identifier.
        adSettings(null, 1)
        assertEquals(
            listOf("resolve" to hashMapOf<String, Any>("isAdvertisingTrackingEnabled" to false)),
            call(module::advertisingStatusFireTv).settled
        )
    }
}
