/*
 * Supplies React Native with the app's native code: seven native modules and two view managers,
 * each built with the given application context where its constructor takes one. JS reaches each
 * module by the name its getName returns, and each view by its manager's name.
 */
package au.com.lorririo.ctv.modules

import au.com.lorririo.ctv.modules.amazon.SignInBroadcastCapability
import au.com.lorririo.ctv.modules.branelio.BraneLioModule
import au.com.lorririo.ctv.modules.device.DeviceInformation
import au.com.lorririo.ctv.modules.events.FocusEventEmitter
import au.com.lorririo.ctv.modules.layout.ReactFocusView
import au.com.lorririo.ctv.modules.navigation.NavigationModule
import au.com.lorririo.ctv.modules.tracking.Tracking
import au.com.lorririo.ctv.modules.video.Controls
import au.com.lorririo.ctv.modules.video.VideoContainer

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ModulesPackage : ReactPackage {
  /**
   * A fresh instance of each module is created per call and bound to this context. Module names
   * must be unique within the React instance, so two entries returning the same getName would
   * conflict.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(
      Controls(reactContext),
      DeviceInformation(reactContext),
      NavigationModule(reactContext),
      FocusEventEmitter(reactContext),
      Tracking(reactContext),
      SignInBroadcastCapability(reactContext),
      BraneLioModule(reactContext),
    )
  
  /**
   * ReactFocusView is the only entry built without the context.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    listOf(
        VideoContainer(reactContext),
        ReactFocusView()
    )
}
