/*
 * Tests the tracking module on top of the Adobe Mobile SDK. The production config from the app's
 * assets is rewritten to send to a local server without SSL. Debug logging is turned on so that
 * queued analytics hits can be read from the ADBMobile log tag. Audience Manager signals arrive at
 * the local server as /event? requests, and visitor identifiers are read back from the SDK's
 * Visitor. Events are dispatched in the shape JavaScript sends: an action, a props map, and
 * top-level nuid.id and is_user_logged_in keys.
 */
package au.com.lorririo.ctv.modules.tracking

import au.com.lorririo.ctv.Start
import com.adobe.mobile.Visitor
import com.adobe.mobile.VisitorID.VisitorIDAuthenticationState
import com.facebook.react.bridge.JavaOnlyMap
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
// Adobe's config lives in singletons set by the first stream: a sandbox of its own makes the test's first.
@Config(instrumentedPackages = ["com.adobe.mobile"])
class TrackingTest {
    private lateinit var tracking: Tracking

    @Before
    fun setUp() {
        // The production config's servers at a local server, before the app starts with it.
        val local = "127.0.0.1:${server.address.port}"
        // The relative path resolves against the working directory, so the test expects to run
        // from the module directory. Reading server.address here starts the shared server on first
        // use.
        val config = java.io.File("src/main/assets/ADBMobileConfigProduction.json").readText()
            .replace("metrics.lorririo.com.au", local)
            .replace("dpm.lorririo.com.au", local)
            .replace("\"ssl\": true", "\"ssl\": false")
            .replace("\"org\"", "\"server\": \"$local\", \"org\"")
        com.adobe.mobile.Config.overrideConfigStream(config.byteInputStream())
        com.adobe.mobile.Config.setDebugLogging(true)
        // The request list lives in the companion object and outlives each test, so it is cleared
        // before the app starts sending.
        requests.clear()
        tracking = Start.reactContext(Start.launch().get()).getNativeModule(Tracking::class.java)
        tracking.start()
    }

    @Test
    fun actionsAreTrackedWithTheUserIdAndPageviewsSignalAudienceManager() {
        tracking.dispatch(event("click", "button" to "play", "nuid.id" to "user-1", "is_user_logged_in" to 1))
        tracking.dispatch(event("pageview", "page" to "start", "nuid.id" to "user-1", "is_user_logged_in" to 1))

        waitFor { queuedHits().size == 2 }
        assertTrue(queuedHits()[0], queuedHits()[0].contains("action=click"))
        // The dotted key nuid.id appears in the hit as a nested context block around id.
        assertTrue(queuedHits()[0].contains("&nuid.&id=user-1&.nuid&"))
        assertTrue(queuedHits()[1].contains("action=pageview"))
        assertTrue(queuedHits()[1].contains("&nuid.&id=user-1&.nuid&page=start&"))
        assertEquals(VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED, nuid("user-1"))
        // Signals go out in order, so a signal for the click would be there before the pageview's.
        waitFor { signals().any { it.contains("c_page=start") } }
        assertTrue(signals().none { it.contains("c_button=play") })
    }

    @Test
    fun anEventWithoutPropsIsDroppedAndTheUserIsResyncedOnlyAfterStop() {
        // This event has no props key, so it must not be queued. Only pages a and b count towards
        // the two hits.
        tracking.dispatch(JavaOnlyMap.from(mapOf("action" to "pageview", "nuid.id" to "user-2", "is_user_logged_in" to 1)))
        tracking.dispatch(event("pageview", "page" to "a", "nuid.id" to "user-2", "is_user_logged_in" to 1))
        tracking.dispatch(event("pageview", "page" to "b", "nuid.id" to "user-2", "is_user_logged_in" to 0))
        waitFor { queuedHits().size == 2 }
        // is_user_logged_in 0 on page b does not change the state while tracking runs, so it stays
        // authenticated.
        assertEquals(VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED, nuid("user-2"))

        // After stop, the next dispatch syncs the id again, and its logged-in value of 0 turns the
        // state to logged out.
        tracking.stop()
        tracking.dispatch(event("pageview", "page" to "c", "nuid.id" to "user-2", "is_user_logged_in" to 0))
        waitFor { queuedHits().size == 3 }
        // page=. captures a single character, which is enough for the one-letter page names.
        assertEquals(listOf("page=a", "page=b", "page=c"), queuedHits().map { Regex("page=.").find(it)?.value })
        assertEquals(VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_LOGGED_OUT, nuid("user-2"))
    }

    @Test
    fun aUserWhoLogsOutAndBackInIsAuthenticatedAgain() {
        tracking.dispatch(event("pageview", "page" to "a", "nuid.id" to "user-3", "is_user_logged_in" to 1))
        // The middle event carries no user id. After the third event, user-3 is authenticated
        // again.
        tracking.dispatch(event("pageview", "page" to "b"))
        tracking.dispatch(event("pageview", "page" to "c", "nuid.id" to "user-3", "is_user_logged_in" to 1))
        waitFor { queuedHits().size == 3 }
        assertEquals(VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED, nuid("user-3"))
    }

    @Test
    fun aUserIdThatIsPresentButNullIsLeftOut() {
        // A key that is present with a null value is treated as absent, so the hit has no nuid
        // block.
        tracking.dispatch(event("pageview", "page" to "home", "nuid.id" to null))

        waitFor { queuedHits().size == 1 }
        assertTrue(queuedHits()[0].contains("page=home"))
        assertTrue(!queuedHits()[0].contains("&nuid.&id="))
    }

    /**
     * Splits the pairs: keys containing nuid or logged stay at the top level, and all others go
     * into props. For example, event("click", "button" to "play", "nuid.id" to "u") gives action
     * click, props {button: play} and a top-level nuid.id of u.
     */
    private fun event(action: String, vararg pairs: Pair<String, Any?>): JavaOnlyMap {
        val props = pairs.filter { !it.first.contains("nuid") && !it.first.contains("logged") }.toMap()
        return JavaOnlyMap.from(mapOf("action" to action, "props" to props) + pairs.filter { it.first !in props })
    }

    /**
     * Hits are seen only through the SDK's debug log, which is why setUp turns debug logging on.
     */
    private fun queuedHits() = ShadowLog.getLogsForTag("ADBMobile").map { it.msg }
        .filter { it.contains("Analytics - Request Queued") }

    private fun signals() = requests.filter { it.startsWith("/event?") }

    /**
     * single fails if the SDK holds no nuid entry for this id, or more than one.
     */
    private fun nuid(id: String) = Visitor.getIdentifiers().single { it.idType == "nuid" && it.id == id }.authenticationState

    /**
     * Polls every 20 ms without idling any looper, because the SDK's work here runs on its own
     * threads. The deadline is checked first and fails the test with "timed out" after 10 s.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    companion object {
        private val requests = CopyOnWriteArrayList<String>()

        /**
         * One server is shared by every test in the class and started once, on first use. Its
         * handler appends to requests, which setUp clears per test.
         */
        private val server: HttpServer by lazy {
            HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { exchange ->
                    requests.add(exchange.requestURI.toString())
                    // The content length of 2 matches the two bytes of {}.
                    exchange.sendResponseHeaders(200, 2)
                    exchange.responseBody.use { it.write("{}".toByteArray()) }
                }
                start()
            }
        }
    }
}
