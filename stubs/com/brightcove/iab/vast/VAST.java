// IAB VAST/VMAP model: outside code, not served. A VAST document (inline in a VMAP AdSource).
package com.brightcove.iab.vast;

/*
 * Elements read:
 *   VAST > Ad(@id, @sequence) > InLine | Wrapper
 *   InLine > AdSystem, AdTitle, Impression*, Error, Creatives > Creative
 *   Creative > Linear(@skipoffset) > Duration, TrackingEvents > Tracking(@event, @offset),
 *                                    VideoClicks > ClickThrough, ClickTracking*, CustomClick*
 *   Creative > CompanionAds > Companion > StaticResource, IFrameResource, TrackingEvents,
 *                                         CompanionClickThrough, CompanionClickTracking*
 */

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VAST extends XppBase {

    private final List<Ad> mAdList = new ArrayList<>();

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("Ad".equals(name)) {
            Ad ad = new Ad();
            ad.read(parser);
            mAdList.add(ad);
        } else {
            super.child(name, parser);
        }
    }

    /**
     * @return the ads in document order; a mutable list, never null.
     */
    public List<Ad> getAdList() {
        return mAdList;
    }
}
