// IAB VAST/VMAP model: outside code, not served. The VideoClicks of a VAST Linear.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoClicks extends XppBase {

    private ClickThrough mClickThrough;
    private final List<ClickTracking> mClickTrackingList = new ArrayList<>();
    private final List<CustomClick> mCustomClick = new ArrayList<>();

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("ClickThrough".equals(name) && mClickThrough == null) {
            mClickThrough = new ClickThrough();
            mClickThrough.read(parser);
        } else if ("ClickTracking".equals(name)) {
            ClickTracking clickTracking = new ClickTracking();
            clickTracking.read(parser);
            mClickTrackingList.add(clickTracking);
        } else if ("CustomClick".equals(name)) {
            CustomClick customClick = new CustomClick();
            customClick.read(parser);
            mCustomClick.add(customClick);
        } else {
            super.child(name, parser);
        }
    }

    /**
     * @return the ClickThrough, or null.
     */
    public ClickThrough getClickThrough() {
        return mClickThrough;
    }

    public List<ClickTracking> getClickTrackingList() {
        return mClickTrackingList;
    }

    public List<CustomClick> getCustomClick() {
        return mCustomClick;
    }
}
