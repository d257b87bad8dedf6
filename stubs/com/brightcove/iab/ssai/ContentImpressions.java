// IAB VAST/VMAP model: outside code, not served. The SSAI content impressions block.
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContentImpressions extends XppBase {

    private final List<UnicornImpression> mImpressionList = new ArrayList<>();

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("Impression".equals(name)) {
            UnicornImpression impression = new UnicornImpression();
            impression.read(parser);
            mImpressionList.add(impression);
        } else {
            super.child(name, parser);
        }
    }

    public List<UnicornImpression> getImpressionList() {
        return mImpressionList;
    }
}
