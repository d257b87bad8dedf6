package au.com.lorririo.ctv.modules.branelio

import android.app.Application
import com.brightcove.iab.vmap.VMAP
import com.brightcove.player.event.EventEmitter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrightcovePluginTest {
  private fun ad(id: String, system: String) = """
    <Ad id="$id"><InLine><AdSystem>$system</AdSystem><Creatives><Creative><CompanionAds><Companion>
      <IFrameResource><![CDATA[https://ads.test/$id.html]]></IFrameResource>
    </Companion></CompanionAds></Creative></Creatives></InLine></Ad>"""

  private val vmap = VMAP("""<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
    <vmap:AdBreak timeOffset="start" breakType="linear"><vmap:AdSource id="1"><vmap:VASTAdData>
      <VAST version="3.0">${ad("ad1", "BraneLio-VAST")}${ad("ad2", "OtherSystem")}</VAST>
    </vmap:VASTAdData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>""").apply { parse() }

  private fun interactiveAdData(initialised: Boolean): List<Any?> {
    BraneLioModule.initialised = initialised
    val emitter = EventEmitter()
    val received = mutableListOf<Any?>()
    emitter.on(BranelioEventType.AD_DATA_READY) { received.add(it.properties["extData"]) }
    BraneLioModule.Companion.BrightcovePlugin(emitter)
    emitter.emit("adDataReady", mapOf("vmapResponse" to vmap))
    return received
  }

  @Test
  fun adDataReadyGivesTheInteractiveAdsIframeUrls() {
    assertEquals(listOf(mapOf("ad1" to "https://ads.test/ad1.html")), interactiveAdData(initialised = true))
  }

  @Test
  fun adDataBeforeInitialisationIsDropped() {
    assertEquals(emptyList<Any?>(), interactiveAdData(initialised = false))
  }
}
