/*
 * Runs a loopback HTTP server for the SSAI tests and answers with VMAP text built from string
 * templates whose URLs all point back at the server. Construction binds and starts it, and close
 * stops it. Each request path is logged from the server's thread into requests, which beacons()
 * filters in arrival order.
 */
package com.brightcove.ssai

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A local SSAI endpoint: /vmap answers a VMAP with a preroll (two 5 s ads) and a midroll at 20 s
 * of content (two 5 s ads) over 60 s of content, with captions; /beacon/... records the beacons;
 * /not-vmap answers plain text. Stitched: ads 0-10 s, content 10-30 s, ads 30-40 s, content 40-80 s.
 * /interactive-vmap is the same VMAP with a companion iframe ($base/ID.html) on each ad, and pre-1
 * from the interactive-ads system.
 */
class SsaiServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * A copy-on-write list is used because the handler appends from the server's thread while a
     * test reads.
     */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    val base get() = "http://127.0.0.1:${server.address.port}"

    init {
        // Contexts match by path prefix, so "/" takes every path: all paths are logged, and all
        // but the two VMAP paths get the plain text with status 200.
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests.add(path)
            val body = when (path) {
                "/vmap" -> vmap()
                "/interactive-vmap" -> vmap(interactive = true)
                else -> "not a VMAP"
            }.toByteArray()
            // The length is sent ahead, so use() closing the body stream completes the exchange.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    /**
     * For example, /beacon/pre-1/start becomes pre-1/start, and other paths are dropped.
     */
    fun beacons() = requests.filter { it.startsWith("/beacon/") }.map { it.removePrefix("/beacon/") }

    override fun close() = server.stop(0)

    private fun ad(id: String, interactive: Boolean) = """
        <VAST version="3.0"><Ad id="$id" sequence="1"><InLine>
          <AdSystem>${if (interactive && id == "pre-1") "BraneLio-VAST" else "Test"}</AdSystem><AdTitle>$id</AdTitle>
          <Impression><![CDATA[$base/beacon/$id/impression]]></Impression>
          <Creatives><Creative><Linear><Duration>00:00:05</Duration><TrackingEvents>
            ${listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete").joinToString("") {
                "<Tracking event=\"$it\"><![CDATA[$base/beacon/$id/$it]]></Tracking>" }}
          </TrackingEvents></Linear></Creative>${if (interactive) "<Creative><CompanionAds><Companion>" +
              "<IFrameResource><![CDATA[$base/$id.html]]></IFrameResource></Companion></CompanionAds></Creative>" else ""}</Creatives>
        </InLine></Ad></VAST>"""

    private fun adBreak(id: String, offset: String, interactive: Boolean) = """
        <vmap:AdBreak timeOffset="$offset" breakType="linear" breakId="$id">
          <vmap:AdSource id="$id-source"><vmap:VASTAdData>${ad(id, interactive)}</vmap:VASTAdData></vmap:AdSource>
        </vmap:AdBreak>"""

    /**
     * Two breaks at each offset give two pods of two ads, the lengths are in seconds, and every
     * URL carries base, so the text differs for each server.
     */
    fun vmap(interactive: Boolean = false) = """<?xml version="1.0" encoding="UTF-8"?>
        <vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
          ${adBreak("pre-1", "start", interactive)}${adBreak("pre-2", "start", interactive)}
          ${adBreak("mid-1", "00:00:20.000", interactive)}${adBreak("mid-2", "00:00:20.000", interactive)}
          <vmap:Extensions><vmap:Extension type="ssai">
            <BrightcoveSSAI><contenturi>$base/content.m3u8</contenturi>
              <contentlength>60</contentlength><payloadlength>80</payloadlength></BrightcoveSSAI>
            <TimedTextURL languageCode="en">$base/captions.vtt</TimedTextURL>
          </vmap:Extension></vmap:Extensions>
        </vmap:VMAP>"""
}
