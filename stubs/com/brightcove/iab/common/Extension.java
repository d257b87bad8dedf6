// IAB VAST/VMAP model: outside code, not served. One VMAP Extension element and the SSAI blocks it holds.
package com.brightcove.iab.common;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.ssai.AdSourcePlaceholder;
import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.ssai.ContentImpressions;
import com.brightcove.iab.ssai.Player;
import com.brightcove.iab.ssai.TimedTextURL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Extension extends XppBase {

    private AdSourcePlaceholder mAdSourcePlaceholder;
    private BrightcoveSSAI mBrightcoveSSAI;
    private Player mPlayer;
    private ContentImpressions mContentImpressions;
    private final List<TimedTextURL> mTimedTextURLList = new ArrayList<>();

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("AdSourcePlaceholder".equals(name) && mAdSourcePlaceholder == null) {
            mAdSourcePlaceholder = new AdSourcePlaceholder();
            mAdSourcePlaceholder.read(parser);
        } else if ("BrightcoveSSAI".equals(name) && mBrightcoveSSAI == null) {
            mBrightcoveSSAI = new BrightcoveSSAI();
            mBrightcoveSSAI.read(parser);
        } else if ("Player".equals(name) && mPlayer == null) {
            mPlayer = new Player();
            mPlayer.read(parser);
        } else if ("ContentImpressions".equals(name) && mContentImpressions == null) {
            mContentImpressions = new ContentImpressions();
            mContentImpressions.read(parser);
        } else if ("TimedTextURL".equals(name)) {
            TimedTextURL timedTextURL = new TimedTextURL();
            timedTextURL.read(parser);
            mTimedTextURLList.add(timedTextURL);
        } else {
            super.child(name, parser);
        }
    }

    /**
     * @return the placeholder of a live break, or null.
     */
    public AdSourcePlaceholder getAdSourcePlaceholder() {
        return mAdSourcePlaceholder;
    }

    BrightcoveSSAI getBrightcoveSSAI() {
        return mBrightcoveSSAI;
    }

    Player getPlayer() {
        return mPlayer;
    }

    ContentImpressions getContentImpressions() {
        return mContentImpressions;
    }

    List<TimedTextURL> getTimedTextURLList() {
        return mTimedTextURLList;
    }
}
