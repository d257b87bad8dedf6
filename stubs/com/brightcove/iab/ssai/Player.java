// IAB VAST/VMAP model: outside code, not served. The SSAI player extension block (live streams).
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class Player extends XppBase {

    private ClientOptions mClientOptions;
    private TimingData mTimingData;

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("ClientOptions".equals(name) && mClientOptions == null) {
            mClientOptions = new ClientOptions();
            mClientOptions.read(parser);
        } else if ("TimingData".equals(name) && mTimingData == null) {
            mTimingData = new TimingData();
            mTimingData.read(parser);
        } else {
            super.child(name, parser);
        }
    }

    public ClientOptions getClientOptions() {
        return mClientOptions;
    }

    public TimingData getTimingData() {
        return mTimingData;
    }
}
