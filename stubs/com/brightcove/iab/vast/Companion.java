// IAB VAST/VMAP model: outside code, not served. A VAST Companion.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class Companion extends XppBase {

    private StaticResource mStaticResource;
    private IFrameResource mIFrameResource;
    private final List<Tracking> mTrackingEvents = new ArrayList<>();
    private final List<CompanionClickTracking> mCompanionClickTrackingList = new ArrayList<>();

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("StaticResource".equals(name) && mStaticResource == null) {
            mStaticResource = new StaticResource();
            mStaticResource.read(parser);
        } else if ("IFrameResource".equals(name) && mIFrameResource == null) {
            mIFrameResource = new IFrameResource();
            mIFrameResource.read(parser);
        } else if ("TrackingEvents".equals(name)) {
            readList(parser, "Tracking", Tracking::new, mTrackingEvents);
        } else if ("CompanionClickTracking".equals(name)) {
            CompanionClickTracking clickTracking = new CompanionClickTracking();
            clickTracking.read(parser);
            mCompanionClickTrackingList.add(clickTracking);
        } else {
            super.child(name, parser);
        }
    }

    /**
     * @return the StaticResource, or null.
     */
    public StaticResource getStaticResource() {
        return mStaticResource;
    }

    /**
     * @return the IFrameResource, or null.
     */
    public IFrameResource getIFrameResource() {
        return mIFrameResource;
    }

    public List<Tracking> getTrackingEvents() {
        return mTrackingEvents;
    }

    public URI getCompanionClickThroughAsUri() {
        return toUri(property("CompanionClickThrough"));
    }

    public List<CompanionClickTracking> getCompanionClickTrackingList() {
        return mCompanionClickTrackingList;
    }
}
