/*
 * Tests the BraneLio module's init, show and close calls against a local HTTP server. The server
 * records every request, answers the manifest path with a JSON manifest and answers every other
 * path with an empty object. setUp starts the server, points the SDK's manifest base URL property
 * at it, launches the app and resets the SDK's shared state. Each test calls the module and pumps
 * the main looper until the asynchronous work settles. It then checks the CTV log lines, the
 * recorded requests and the ad web view attached to the activity's root. Page commands are
 * injected through the web view's JavaScript interface.
 */
package au.com.lorririo.ctv.modules.branelio

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import au.com.lorririo.ctv.MainApplication
import au.com.lorririo.ctv.Start
import au.com.lorririo.ctv.TvActivity
import au.com.lorririo.ctv.field
import bridge.BLBridgeWebView
import com.branelio.blsdk.BLConfig.BLConfig
import com.branelio.blsdk.BLCore.BLCore
import com.branelio.blsdk.UI.BLWebView
import com.brightcove.ssai.SsaiServer
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class BraneLioModuleTest {
  /**
   * One recorded exchange. The body is read in full so that posted analytics JSON can be parsed
   * later.
   */
  private class Request(val method: String, val path: String, val body: String)

  /**
   * The server's handler thread appends to this list while the test thread reads it, which is why
   * it is a CopyOnWriteArrayList.
   */
  private val requests = CopyOnWriteArrayList<Request>()
  private lateinit var server: HttpServer
  private lateinit var base: String
  private lateinit var activity: TvActivity
  private lateinit var module: BraneLioModule

  /**
   * The manifest served for id 42. Its developer id and its two event points drive the /track
   * posts: each post carries an event name, and the %APP_ID% template comes back as dev7, as
   * initLoadsTheManifestAndPostsAnalytics checks.
   */
  private fun manifest() = """{"version":"3","developer":{"id":"dev7"},"location":{"longitude":1.5,"latitude":2.5},
    "analytics":[{"analytic_type":"branelio-framework","call_uri":"$base/track",
      "call_request_base_args":{"data":{"event":{"manifestLoaded":"loaded","init":"init"},"app":"%APP_ID%"}},
      "eventPoints":[{"eventPoint":"manifestLoaded","omit_request_base_args":false},
                     {"eventPoint":"init","omit_request_base_args":false}]}]}"""

  @Before
  fun setUp() {
    // Port 0 lets the system pick a free port. base is built from the port actually bound, so it
    // can only be set after create.
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    base = "http://127.0.0.1:${server.address.port}"
    server.createContext("/") { exchange ->
      requests.add(Request(exchange.requestMethod, exchange.requestURI.path, exchange.requestBody.readBytes().decodeToString()))
      // Only /config/v3/42.json gets the manifest. Every other path gets {}, including the other
      // manifest ids and the tracking posts.
      val out = (if (exchange.requestURI.path == "/config/v3/42.json") manifest() else "{}").toByteArray()
      exchange.sendResponseHeaders(200, out.size.toLong())
      exchange.responseBody.use { it.write(out) }
    }
    server.start()
    // The SDK builds manifest URLs from this property. For example, init with <base>/config/42
    // leads to a GET of /config/v3/42.json on this server.
    System.setProperty("blsdk.manifestBaseURL", "$base/config/v3/")
    activity = Start.launch().get()
    module = Start.reactContext(activity).getNativeModule(BraneLioModule::class.java)
    ShadowLog.clear() // the app's start logs
    // The SDK keeps its state in process-wide singletons: each test starts uninitialised, with no manifest loaded.
    BraneLioModule.initialised = false
    BLConfig::class.java.getDeclaredField("trackers").apply { isAccessible = true }.set(BLConfig.sharedManager(), null)
  }

  @After
  fun tearDown() {
    // A delay of 0 closes the server at once instead of waiting for open exchanges.
    server.stop(0)
  }

  private fun logs() = ShadowLog.getLogsForTag("CTV").map { it.msg }

  /**
   * Polls for up to 10 s, idling the main looper between checks so that callbacks posted by server
   * and SDK threads run. The final assert fails the test if the condition never held.
   */
  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
    assertTrue(condition())
  }

  private fun initialise() {
    // Init fetches the manifest off the test thread, so the helper waits until the module sets its
    // initialised flag.
    module.init("$base/config/42", "$base/analytics")
    waitFor { BraneLioModule.initialised }
  }

  private fun root() = activity.window.decorView.rootView as ViewGroup

  /**
   * singleOrNull gives null both when no bridge web view is a direct child of the root and when
   * more than one is.
   */
  private fun adView() = (0 until root().childCount).map { root().getChildAt(it) }.filterIsInstance<BLBridgeWebView>().singleOrNull()

  /** Sends a command as the page does, through the bridge's JavaScript interface. */
  private fun page(webView: BLBridgeWebView, command: String, callbackId: String = "") {
    // The bridge is the object the web view registered under its interface name, so send takes the
    // same path a page's script would. Idling afterwards runs whatever the handler posted to the
    // main thread.
    val bridge = shadowOf(webView).getJavascriptInterface(BLBridgeWebView.JAVASCRIPT_INTERFACE_NAME) as BLBridgeWebView.PageInterface
    bridge.send("onBLBridgeCmdReceived", command, callbackId)
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun initLoadsTheManifestAndPostsAnalytics() {
    initialise()
    // Two /track posts are expected, one per event point in the manifest, plus the early
    // /analytics post.
    waitFor { requests.count { it.path == "/track" } == 2 && requests.any { it.path == "/analytics" } }

    assertEquals(listOf("BLManfiestRequested", "BLManifestLoaded", "BraneLio SDK Version: 1.4.0"), logs())
    assertEquals(listOf("GET"), requests.filter { it.path == "/config/v3/42.json" }.map { it.method })
    // Before the manifest: every macro to the analytics URL; after it: the trackers' templates to their call_uri.
    val early = requests.single { it.path == "/analytics" }
    assertEquals("POST", early.method)
    assertTrue(JSONObject(early.body).has("client_time"))
    val tracked = requests.filter { it.path == "/track" }.map { JSONObject(it.body) }
    assertEquals(setOf("loaded", "init"), tracked.map { it.getString("event") }.toSet())
    assertTrue(tracked.all { it.getString("app") == "dev7" })
  }

  @Test
  fun initWithAnInvalidConfigurationUrlFails() {
    // A string that is not a URL fails before any request: nothing reaches the server and the flag
    // stays false.
    module.init("not a url", "$base/analytics")
    shadowOf(Looper.getMainLooper()).idle()

    assertEquals(listOf("BLInitializeFailed"), logs())
    assertFalse(BraneLioModule.initialised)
    assertTrue(requests.isEmpty())
  }

  @Test
  fun showLoadsTheCreativeAndPageCommandsReachTheModule() {
    initialise()
    var opened = 0
    // An empty creative URL opens nothing. The callback is not called and no web view is added.
    module.show("", Callback { opened++ })
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(0, opened)
    assertNull(adView())

    // A real URL adds the web view, loads that URL and calls the callback exactly once.
    module.show("$base/creative.html", Callback { opened++ })
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(1, opened)
    val webView = adView()!!
    assertEquals("$base/creative.html", shadowOf(webView).lastLoadedUrl)
    assertTrue(logs().contains("BLAdRequested"))

    val before = logs().size
    page(webView, """{"cmd":"onAdLoaded"}""")
    page(webView, """{"cmd":"onOverlayOpen"}""")
    assertEquals(View.VISIBLE, webView.visibility)
    page(webView, """{"cmd":"onOverlayClose"}""")
    page(webView, """{"cmd":"onSelectorOpen"}""")
    page(webView, """{"cmd":"onSelectorComplete"}""")
    page(webView, """{"cmd":"onEventRaised","conversionDeepLink":"app://offer"}""")
    page(webView, """{"cmd":"onEventRaised"}""")
    page(webView, """{"cmd":"onMicrositeOpen"}""")
    page(webView, """{"cmd":"onAdUnavailable"}""")
    // onDeviceInfo answers through evaluateJavascript with window.BLBridge.onResponse. The reply
    // carries the callback id back along with JSON that includes the manifest's developer id.
    page(webView, """{"cmd":"onDeviceInfo"}""", "callback-7")
    assertTrue(shadowOf(webView).lastEvaluatedJavascript.startsWith("window.BLBridge.onResponse(\"callback-7\", \"{"))
    assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("dev7"))
    page(webView, """{"cmd":"onMicrositeClose"}""")
    page(webView, """{"cmd":"onOverlayOpen"}""") // after the release there is no view to act on

    // Each command maps to one log line, except onDeviceInfo, which logs nothing, and the final
    // onOverlayOpen, which has no view to act on.
    assertEquals(listOf("BLAdLoaded", "BLOverlayDidOpen", "BLOverlayDidClose", "BLSelectorOpen", "BLSelectorCompleted",
        "BLRaiseEvent", "BLRaiseEvent", "BLMicrositeDidOpen", "BLAdUnavailable", "BLMicrositeDidClose"),
        logs().drop(before))
    assertNull(adView())
  }

  @Test
  fun initWithAManifestThatCannotBeReadTriesTheDefaultThenReportsItUnavailable() {
    // Id 43 is served {}, which cannot be read as a manifest. The SDK then asks for the default
    // manifest, which is also {}, and reports the manifest unavailable without initialising.
    module.init("$base/config/43", "$base/analytics")
    waitFor { logs().contains("BLManifestUnavailable") }
    assertEquals(listOf("/config/v3/43.json", "/config/v3/1018.json"), requests.map { it.path }.filter { it.startsWith("/config") })
    assertFalse(BraneLioModule.initialised)
  }

  @Test
  fun anAdWithoutViewOrCompanionUrlIsUnavailableAndTheNextAdShows() {
    initialise()
    // The SDK is called directly here. A null view reference and a definition without a companion
    // URL each end in BLAdUnavailable.
    BLCore.sharedManager().showAdWithDefinition(null, "{}")
    BLCore.sharedManager().showAdWithDefinition(WeakReference(root()), """{"apiFramework":"Branelio","companion":{"trackingEvents":{}}}""")
    assertEquals(listOf("BLAdUnavailable", "BLAdUnavailable"), logs().filter { it.startsWith("BLAd") })

    // Those failures leave nothing behind that stops the next show from loading its creative.
    module.show("$base/creative.html", Callback { })
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("$base/creative.html", shadowOf(adView()!!).lastLoadedUrl)
    module.close()
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun anAdThatOpensNothingBeforeTheTimeoutIsReleasedOnTheMainThread() {
    initialise()
    module.show("$base/creative.html", Callback { })
    shadowOf(Looper.getMainLooper()).idle()
    val webView = adView()!!

    // The SDK keeps its timeout as a private TimerTask. Reading it through the field helper lets
    // the test fire it without waiting.
    val timeout = BLWebView.sharedManager().field("mWebViewTimeoutTask") as TimerTask
    thread { timeout.run() }.join() // as the Timer's own thread runs it, 15 s after the load
    // Idling runs the release that the task posted to the main thread, which detaches and destroys
    // the web view.
    shadowOf(Looper.getMainLooper()).idle()

    assertNull(adView())
    assertTrue(shadowOf(webView).wasDestroyCalled())
    assertEquals("BLAdUnavailable", logs().last())
  }

  @Test
  fun videoAdDataGivesJavaScriptTheInteractiveAdsIframeUrlsOnceInitialised() {
    // The video view is created twice through the React host, once before init and once after.
    // Only the initialised run yields BL_interactiveAdDataReady, so exactly one item is expected:
    // ad id pre-1 mapped to its iframe URL on the SSAI server.
    val host = (activity.application as MainApplication).reactNativeHost.reactInstanceManager
    val events = Start.reactContext(activity).jsEvents
    fun playerEvents(type: String) = events.filter { it.name == "playerEvent" }
      .map { (it.data as ReadableMap).toHashMap() }.filter { it["type"] == type }
    // use closes the SSAI server when the block ends, even if an assertion fails.
    SsaiServer().use { ssai ->
      fun video() = host.createView("VideoContainer", 7, JavaOnlyMap.from(mapOf("accountId" to "a", "policyKey" to "k", "prerollOnResumeEnabled" to true,
        "source" to mapOf("vmapUrl" to ssai.base + "/interactive-vmap"))))
      video()
      waitFor { playerEvents("did_advance").size == 1 }
      initialise()
      video()
      waitFor { playerEvents("did_advance").size == 2 }

      assertEquals(listOf(mapOf("pre-1" to "${ssai.base}/pre-1.html")),
        playerEvents("BL_interactiveAdDataReady").map { (it["properties"] as Map<*, *>)["extData"] })
    }
  }

  @Test
  fun closeRemovesAndDestroysTheWebView() {
    initialise()
    module.show("$base/creative.html", Callback { })
    shadowOf(Looper.getMainLooper()).idle()
    val webView = adView()!!

    // close detaches the view from its parent, destroys it and logs BLAdDestroyed as its last
    // line.
    module.close()
    shadowOf(Looper.getMainLooper()).idle()

    assertNull(adView())
    assertNull(webView.parent)
    assertTrue(shadowOf(webView).wasDestroyCalled())
    assertEquals("BLAdDestroyed", logs().last())
  }
}
