/*
 * Exposes sendLoginStatus to JS, which passes the login state and the React context to a
 * CapabilityRequestReceiver.
 */
package au.com.lorririo.ctv.modules.amazon

import android.content.Context

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SignInBroadcastCapability(reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
	override fun getName(): String {
		return "SignInBroadcastCapability"
	}

	/**
	 * One receiver instance serves every call for this module's lifetime.
	 */
	private val capabilityReceiver = CapabilityRequestReceiver()
	private val context: Context

	init {
		context = reactContext
	}

	@ReactMethod
	fun sendLoginStatus(loggedIn: Boolean) {
		capabilityReceiver.broadcastAppCapabilities(context, loggedIn)
	}
}
