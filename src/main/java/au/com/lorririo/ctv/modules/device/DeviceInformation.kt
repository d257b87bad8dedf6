/*
 * Exposes device details and advertising-tracking status to React Native JavaScript as a native
 * module. Both promise methods do their lookup on a background thread via doAsync, build a map
 * with the same two keys, and resolve the promise back on the UI thread via uiThread. One reads
 * Google Play Services and the other reads secure system settings. If the lookup throws, a
 * fallback map reporting tracking disabled and no identifier is resolved instead of rejecting.
 * getConstants supplies fixed device fields to JavaScript.
 */
package au.com.lorririo.ctv.modules.device

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.async.doAsync
import app.async.uiThread
import app.bridge.toWritableMap
import logging.Logger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class DeviceInformation(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    private val context: Context = reactContext

    @ReactMethod
    fun advertisingStatus(promise: Promise) {
        // The Play Services call blocks, so it runs off the UI thread.
        doAsync {
            var output: WritableMap?
            try {
                val limitAdTrackingEnabled = AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled

                // Tracking enabled is the inverse of the limit flag, so a limit flag of true
                // yields false here and a null identifier.
                output = mapOf(
                    "isAdvertisingTrackingEnabled" to !limitAdTrackingEnabled,
                    // No identifier is reported while ad tracking is limited
                    "advertisingIdentifier" to when (limitAdTrackingEnabled) {
                        true -> null
                        false -> AdvertisingIdClient.getAdvertisingIdInfo(context).id
                    }
                ).toWritableMap()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log("Failed to access Play Services: ${Unit}")

                output = mapOf(
                    "isAdvertisingTrackingEnabled" to false,
                    "advertisingIdentifier" to null
                ).toWritableMap()
            }

            // The output is built in the background but handed to the promise on the UI thread.
            uiThread {
                promise.resolve(output)
            }
        }
    }

    @ReactMethod
    fun advertisingStatusFireTv(promise: Promise) {
        doAsync {
            var output: WritableMap?
            try {
                val contentResolver = reactApplicationContext.contentResolver
                // Only a stored value of 1 counts as limited, and a missing setting defaults to 0,
                // which means not limited.
                val limitAdTrackingEnabled = (Settings.Secure.getInt(contentResolver, "limit_ad_tracking", 0) == 1)
                val advertisingId: String = Settings.Secure.getString(contentResolver, "advertising_id")

                output = mapOf(
                    "isAdvertisingTrackingEnabled" to !limitAdTrackingEnabled,
                    "advertisingIdentifier" to when (limitAdTrackingEnabled) {
                        true -> null
                        false -> advertisingId
                    }
                ).toWritableMap()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log("Failed to access advertising id: ${Unit}")

                output = mapOf(
                    "isAdvertisingTrackingEnabled" to false,
                    "advertisingIdentifier" to null
                ).toWritableMap()
            }

            uiThread {
                promise.resolve(output)
            }
        }
    }

    override fun getConstants(): MutableMap<String, Any> {
        // The settings ANDROID_ID value is what JavaScript receives as uuid.
        val androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        // bundleInfo is always an empty map, and systemVersion is the integer SDK level, such as
        // 30, not a release string.
        return mutableMapOf(
                "uuid" to androidID,
                "bundleInfo" to HashMap<String, String>(),
                "name" to Build.USER,
                "model" to Build.MODEL,
                "systemName" to "Android",
                "systemVersion" to Build.VERSION.SDK_INT
        )
    }

    /**
     * JavaScript finds this module under this name.
     */
    override fun getName(): String {
        return "DeviceInformation"
    }

    companion object {
        var advertisingIdentifier: String? = null
    }
}
