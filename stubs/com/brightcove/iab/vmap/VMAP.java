// IAB VAST/VMAP model: outside code, not served. The VMAP document, parsed with android's XmlPullParser.
package com.brightcove.iab.vmap;

/*
 * Elements read (namespace prefixes are ignored; names are case-sensitive, except the lower-case
 * property names, which are read from an attribute or from a child element of that name):
 *
 * VMAP 1.0:
 *   VMAP > AdBreak(@timeOffset, @breakType, @breakId) > AdSource(@id) > VASTAdData | VASTData > VAST
 *   AdBreak > Extensions > Extension > AdSourcePlaceholder(duration)
 *   timeOffset: "start", "end", "HH:MM:SS(.mmm)", "n%" (of contentlength), "#n" (OffsetType.POSITION)
 *   An AdBreak's duration is the sum of the Linear Durations in its VAST.
 *
 * SSAI extensions (not in the IAB schema; their names come from the getters that read them):
 *   VMAP > Extensions > Extension >
 *     BrightcoveSSAI > contenturi         content (stitched stream) URL
 *                    > contentlength      content length without ads, seconds or HH:MM:SS(.mmm)
 *                    > payloadlength      stitched length (content plus ads), same units
 *     TimedTextURL(@languageCode)         text: a caption (WebVTT) URL; one element per language
 *     ContentImpressions > Impression(@time)   text: URL; time in seconds of content
 *     Player > ClientOptions(clientOnlyTracking: true|false)
 *            > TimingData(adBreakDuration, adBreakRemaining: seconds or HH:MM:SS(.mmm))
 *   AdSourcePlaceholder(duration: seconds or HH:MM:SS(.mmm))
 *
 * VAST (inside VASTAdData/VASTData): see vast.VAST.
 */

import android.util.Xml;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.ssai.BrightcoveSSAI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class VMAP extends XppBase {

    private final String mXml;
    private final List<AdBreak> mAdBreakList = new ArrayList<>();
    private Extensions mExtensions;

    public VMAP(String xml) {
        mXml = xml;
    }

    /**
     * Parses the XML given to the constructor.
     *
     * @throws XmlPullParserException when the XML is missing, malformed or has no VMAP root.
     */
    public void parse() throws XmlPullParserException {
        if (mXml == null) {
            throw new XmlPullParserException("No VMAP document");
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(mXml));
            int event = parser.next();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            if (event != XmlPullParser.START_TAG || !"VMAP".equals(localName(parser.getName()))) {
                throw new XmlPullParserException("Not a VMAP document", parser, null);
            }
            read(parser);
        } catch (IOException | RuntimeException e) {
            throw new XmlPullParserException(String.valueOf(e.getMessage()), parser, e);
        }
    }

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("AdBreak".equals(name)) {
            AdBreak adBreak = new AdBreak();
            adBreak.read(parser);
            mAdBreakList.add(adBreak);
        } else if ("Extensions".equals(name) && mExtensions == null) {
            mExtensions = new Extensions();
            mExtensions.read(parser);
        } else {
            super.child(name, parser);
        }
    }

    @Override
    protected void finish() {
        BrightcoveSSAI ssai = mExtensions != null ? mExtensions.getBrightcoveSSAI() : null;
        long contentLengthUs = ssai != null ? ssai.getContentLengthUs() : -1;
        for (AdBreak adBreak : mAdBreakList) {
            adBreak.resolveTimeOffset(contentLengthUs);
        }
    }

    /**
     * @return the VMAP-level extensions, or null when there are none.
     */
    public Extensions getExtensions() {
        return mExtensions;
    }

    /**
     * @return the ad breaks in document order; a mutable list, never null.
     */
    public List<AdBreak> getAdBreakList() {
        return mAdBreakList;
    }
}
