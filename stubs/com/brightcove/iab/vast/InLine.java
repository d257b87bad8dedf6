// IAB VAST/VMAP model: outside code, not served. A VAST InLine ad.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class InLine extends XppBase {

    private final List<Impression> mImpressionList = new ArrayList<>();
    private final List<Creative> mCreatives = new ArrayList<>();

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("Impression".equals(name)) {
            Impression impression = new Impression();
            impression.read(parser);
            mImpressionList.add(impression);
        } else if ("Creatives".equals(name)) {
            readList(parser, "Creative", Creative::new, mCreatives);
        } else {
            super.child(name, parser);
        }
    }

    public String getAdSystem() {
        return property("AdSystem");
    }

    public String getAdTitle() {
        return property("AdTitle");
    }

    public List<Impression> getImpressionList() {
        return mImpressionList;
    }

    /**
     * @return the (first) Error URL as written, or null.
     */
    public String getError() {
        return property("Error");
    }

    public URI getErrorAsUri() {
        return toUri(getError());
    }

    public List<Creative> getCreatives() {
        return mCreatives;
    }
}
