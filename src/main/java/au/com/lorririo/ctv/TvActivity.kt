/*
 * Hosts the React Native "lorririo" component as a TV activity. Key events from non-keyboard
 * sources, such as remote presses, are offered first to NavigationModule. Events that are
 * unhandled, null or from a keyboard fall through to normal Android dispatch.
 */
package au.com.lorririo.ctv

import android.os.Bundle
import android.os.PersistableBundle
import android.view.InputDevice
import android.view.KeyEvent
import au.com.lorririo.ctv.modules.navigation.NavigationModule
import app.bridge.MainActivityDelegate
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import logging.Logger

class TvActivity : ReactActivity() {
  private val navigationModule
    get(): NavigationModule? = reactInstanceManager?.currentReactContext?.getNativeModule(NavigationModule::class.java)

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    Logger.log("CTV::TvActivity createReactActivityDelegate")
    // Safe to force-unwrap, because getMainComponentName always returns a literal.
    return MainActivityDelegate(this, mainComponentName!!)
  }

  override fun getMainComponentName(): String? = "lorririo"

  override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
    event?.let { keyEvent ->
      if (keyEvent.source != InputDevice.SOURCE_KEYBOARD) {
        if (navigationModule?.onKeyPress(keyEvent) == true) {
          Logger.log("CTV::TvActivity dispatchKeyEvent $event handled")
          return true
        } else {
          Logger.log("CTV::TvActivity dispatchKeyEvent $event unhandled")
        }
      } else {
        return super.dispatchKeyEvent(event)
      }
    }
    // Reached for null events and for events the module declined or could not see.
    return super.dispatchKeyEvent(event)
  }

  override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
    super.onCreate(savedInstanceState, persistentState)
    Logger.log("CTV::TvActivity onCreate")
  }
}
