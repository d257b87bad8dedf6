/*
 * Checks that login-status calls from JavaScript become capability broadcasts to the Fire TV
 * launcher, and that a later capability request from the launcher is answered with the latest
 * status. The test calls the native module directly. It then sends the request broadcast and idles
 * the main looper so the app's receiver runs before the recorded broadcasts are read back.
 */
package au.com.lorririo.ctv.modules.amazon

import android.content.Intent
import android.os.Looper
import au.com.lorririo.ctv.Start
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SignInBroadcastCapabilityTest {
    /**
     * Each test gets a fresh activity. The application is taken from it so that its shadow can
     * list every broadcast the app sent.
     */
    private val activity = Start.launch().get()
    private val app = activity.application

    /** The capability broadcasts the launcher received: which capability, and the activity it opens. */
    private fun toLauncher() = shadowOf(app).broadcastIntents
        .filter { it.action == "com.amazon.device.CAPABILITIES" && it.`package` == "com.amazon.tv.launcher" }
        .map { intent ->
            val prefix = if (intent.hasExtra("amazon.intent.extra.PLAY_INTENT_ACTION")) "PLAY" else "SIGNIN"
            prefix + " " + intent.getStringExtra("amazon.intent.extra.${prefix}_INTENT_PACKAGE") + "/" +
                intent.getStringExtra("amazon.intent.extra.${prefix}_INTENT_CLASS")
        }

    @Test
    fun eachLoginStatusIsBroadcastAndTheLauncherRequestGetsTheLastOne() {
        val module = Start.reactContext(activity).getNativeModule(SignInBroadcastCapability::class.java)
        module.sendLoginStatus(true)
        module.sendLoginStatus(true)
        module.sendLoginStatus(false)

        app.sendBroadcast(Intent("com.amazon.device.REQUEST_CAPABILITIES").setPackage(app.packageName))
        // Idling the main looper delivers the request to the app's receiver, which answers with
        // one more broadcast.
        shadowOf(Looper.getMainLooper()).idle()

        val play = "PLAY au.com.lorririo.ctv/au.com.lorririo.ctv.TvActivity"
        val signIn = "SIGNIN au.com.lorririo.ctv/au.com.lorririo.ctv.TvActivity"
        // The three calls give play, play and signIn. The request adds a fourth broadcast that
        // repeats the last status, false, so signIn appears twice.
        assertEquals(listOf(play, play, signIn, signIn), toLauncher())
    }
}
