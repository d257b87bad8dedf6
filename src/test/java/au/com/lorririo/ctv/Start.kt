/*
 * Launches the app the way the system would and reaches its React context. The other Robolectric
 * tests share launch and reactContext, and Any.field lets them read private state. launch must
 * come before anything that needs the app or the TV provider, since it sets the SoLoader mode and
 * registers the provider first.
 */
package au.com.lorririo.ctv

import android.content.Intent
import android.media.tv.TvContract
import android.net.Uri
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.soloader.SoLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import tvprovider.TvProviderStandIn

/**
 * The start command (README): Robolectric is the Android host. It starts MainApplication and
 * TvActivity with the deep link in -Dstart.url, as the launcher would, and prints what reached
 * JavaScript.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class Start {
    @Test
    fun start() {
        // Without the start.url property, a bare default link is used.
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("start.url", "lorririo://"))))
        // The events were already delivered while launch idled the looper, so they can all be
        // printed here.
        reactContext(activity.get()).jsEvents.forEach { println("JavaScript heard: $it") }
    }

    companion object {
        /**
         * The host's part: the TV provider is there, and the app starts from the launcher's intent.
         * An installed app has a native library folder, which Robolectric does not give, so SoLoader
         * runs in its test mode; a class that launches this way is annotated LazyApplication.
         */
        fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<TvActivity> {
            SoLoader.setInTestMode()
            Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContract.AUTHORITY)
            // setup drives the activity through create, start and resume to visible. Idling the
            // main looper then runs work that was posted during startup.
            val controller = Robolectric.buildActivity(TvActivity::class.java, intent).setup()
            shadowOf(Looper.getMainLooper()).idle()
            return controller
        }

        fun reactContext(activity: TvActivity): ReactApplicationContext =
            (activity.application as MainApplication).reactNativeHost.reactInstanceManager.currentReactContext
    }
}

/** A field of the app's own object that no call shows, such as the media session that MediaSessionManager holds. */
internal fun Any.field(name: String): Any? = generateSequence<Class<*>>(javaClass) { it.superclass }
    .first { type -> type.declaredFields.any { it.name == name } }.getDeclaredField(name).apply { isAccessible = true }.get(this)
