/*
 * Publishes the app's capabilities to the launcher by broadcast and remembers the login state it
 * last sent. The app calls broadcastAppCapabilities when login changes. A launcher request reaches
 * onReceive, which resends the stored state, read as false until anything is stored.
 */
package au.com.lorririo.ctv.modules.amazon

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Tells the Fire TV launcher what the app offers: playback when signed in, sign-in otherwise.
 * Declared in the manifest, it answers the launcher's request with the last login state sent.
 */
class CapabilityRequestReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context, intent: Intent) {
		val loggedIn = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(LOGGED_IN_KEY, false)
		broadcastAppCapabilities(context, loggedIn)
	}

	fun broadcastAppCapabilities(context: Context, loggedIn: Boolean) {
		// The state is stored before sending, so a later launcher request resends this same state.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(LOGGED_IN_KEY, loggedIn).apply()

		// Both capabilities open the app's launcher activity.
		val launchIntent = context.packageManager.getLeanbackLaunchIntentForPackage(context.packageName)
		// With loggedIn true the extras are keyed PLAY_INTENT_ACTION, PLAY_INTENT_PACKAGE and so
		// on; otherwise they use the SIGNIN_INTENT_ keys.
		val prefix = if (loggedIn) "amazon.intent.extra.PLAY_INTENT_" else "amazon.intent.extra.SIGNIN_INTENT_"
		// The broadcast goes only to the launcher package. With no leanback launch intent, the
		// action and class extras are null.
		val intent = Intent(CAPABILITIES_ACTION)
			.setPackage(LAUNCHER_PACKAGE)
			.putExtra(prefix + "ACTION", launchIntent?.action)
			.putExtra(prefix + "PACKAGE", context.packageName)
			.putExtra(prefix + "CLASS", launchIntent?.component?.className)
			.putExtra(prefix + "FLAGS", Intent.FLAG_ACTIVITY_NEW_TASK)
		context.sendBroadcast(intent)
	}

	companion object {
		const val CAPABILITIES_ACTION = "com.amazon.device.CAPABILITIES"
		const val LAUNCHER_PACKAGE = "com.amazon.tv.launcher"
		private const val PREFERENCES = "capabilities"
		private const val LOGGED_IN_KEY = "loggedIn"
	}
}
