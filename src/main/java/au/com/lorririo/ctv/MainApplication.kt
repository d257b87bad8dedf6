/*
 * Prepares the app process and supplies the React Native host. On creation it starts Bugsnag,
 * configures the Adobe Mobile SDK from a bundled asset, initialises SoLoader and then syncs the TV
 * channel programs and schedules, in that order.
 */
package au.com.lorririo.ctv

import android.app.Application
import au.com.lorririo.ctv.channels.ChannelUtil
import au.com.lorririo.ctv.modules.ModulesPackage
import au.com.lorririo.ctv.modules.bugsnag.Bugsnag
import com.adobe.mobile.Config
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.soloader.SoLoader
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import logging.Logger
import java.io.IOException

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport() = false

        // The autolinked package list gets ModulesPackage appended, so the app's own native
        // modules are registered alongside the library ones.
        override fun getPackages() = PackageList(this).getPackages().apply {
          add(ModulesPackage())
        }

        override fun getJSMainModuleName(): String = "packages/ctv-rn/index"
      }

  private fun fetchAdvertisingId() =
      AdvertisingIdClient.getAdvertisingIdInfo(this).id

  private fun initAdobeMobile() {
    val analyticsEnv = "Production"
    // analyticsEnv is fixed, so this always resolves to ADBMobileConfigProduction.json in the
    // assets folder.
    val configFile = "ADBMobileConfig$analyticsEnv.json"
    try {
      val stream = assets.open(configFile)
      Config.overrideConfigStream(stream)
    } catch (e: IOException) {
      // A missing asset is only logged; the SDK setup below still runs, so the SDK carries on
      // without the override.
      Logger.logError(e, "Adobe file not found")
    }
    Config.setContext(applicationContext)
    // The lambda is handed to the SDK, which calls it when it needs the Google advertising id.
    Config.submitAdvertisingIdentifierTask { fetchAdvertisingId() }
    // Set even when the config asset failed to load.
    adobeConfigured = true
  }

  override fun onCreate() {
    super.onCreate()
    Bugsnag.initialise(this)
    initAdobeMobile()
    SoLoader.init(this, false)
    ChannelUtil.syncProgramsAndSchedules(applicationContext);
  }

  companion object {
    // set once the Adobe Mobile SDK has been configured
    private var adobeConfigured = false
  }
}
