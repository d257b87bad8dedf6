/*
 * Checks the Timeline that TimelineFactory builds from the test server's VMAP: its lengths, its
 * two pods and the mapping between stitched, content and in-pod positions. It then checks a
 * dynamic timeline sized by its window, and a VMAP that must be rejected once its breaks lose
 * their AdSource.
 */
package com.brightcove.ssai

import com.brightcove.iab.vmap.VMAP
import com.brightcove.player.model.Video
import com.brightcove.ssai.data.model.SSAIWrapper
import com.brightcove.ssai.exception.InvalidVMAPException
import com.brightcove.ssai.timeline.Timeline
import com.brightcove.ssai.timeline.TimelineFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SsaiRulesTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and port.
     */
    private val server = SsaiServer()

    @After
    fun close() = server.close()

    private fun timeline(xml: String = server.vmap()): Timeline {
        val vmap = VMAP(xml).apply { parse() }
        return TimelineFactory.create(SSAIWrapper.createWithStaticTimeline(vmap, Video.createVideo("${server.base}/c.m3u8")))
    }

    @Test
    fun timelinePlacesPodsAndMapsPositions() {
        val timeline = timeline()
        assertEquals(60000L, timeline.contentLength)
        assertEquals(80000L, timeline.totalLength)
        // Breaks at one offset share a pod, placed back to back after the ads before them.
        assertEquals(listOf(0L to 10000L, 30000L to 40000L),
            timeline.adPods.map { it.absoluteStartPosition to it.absoluteEndPosition })
        assertEquals(listOf(2, 2), timeline.adPods.map { it.adBreakList.size })
        assertTrue(timeline.isPlayingAd(9999))
        assertFalse(timeline.isPlayingAd(10000))
        // Stitched to content: inside a pod the content position is where the pod sits.
        assertEquals(5000L, timeline.getContentPlayheadPosition(15000))
        // 35000 lies in the midroll pod (30000-40000), so the content position stops at 20000.
        // Content 25000 is past that pod, so its 20000 of ads are added to give 45000.
        assertEquals(20000L, timeline.getContentPlayheadPosition(35000))
        assertEquals(45000L, timeline.getAbsolutePlayheadPosition(25000))
        // Relative position: into the pod while in one, content position otherwise.
        assertEquals(4000L, timeline.getRelativePlayheadPosition(34000))
        // 45000 is outside both pods, so taking away the 20000 of ads before it gives 25000.
        assertEquals(25000L, timeline.getRelativePlayheadPosition(45000))
    }

    @Test
    fun liveTimelineStartsAtItsFirstWindowAndLastsAsLongAsIt() {
        val timeline = TimelineFactory.create(SSAIWrapper.createWithDynamicTimeline(Video.createVideo("${server.base}/live.m3u8")))
        timeline.updatePlayableWindow(10000, 40000)
        assertEquals(30000L, timeline.totalLength)
        // With no ads, the position 10000 comes back as is, and the length is 40000 - 10000.
        assertEquals(10000L, timeline.getContentPlayheadPosition(10000))
    }

    @Test(expected = InvalidVMAPException::class)
    fun breakWithoutAdSourceIsInvalid() {
        // The lazy pattern removes each AdSource on its own, and DOT_MATCHES_ALL lets it span that
        // element's lines, leaving every AdBreak without a source.
        timeline(server.vmap().replace(Regex("<vmap:AdSource.*?</vmap:AdSource>", RegexOption.DOT_MATCHES_ALL), ""))
    }
}
