// IAB VAST/VMAP model: outside code, not served. A VMAP AdSource.
package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class AdSource extends XppBase {

    private VASTData mVASTData;
    private VASTAdData mVASTAdData;

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("VASTAdData".equals(name) && mVASTAdData == null) {
            mVASTAdData = new VASTAdData();
            mVASTAdData.read(parser);
        } else if ("VASTData".equals(name) && mVASTData == null) {
            mVASTData = new VASTData();
            mVASTData.read(parser);
        } else {
            super.child(name, parser);
        }
    }

    public String getId() {
        return property("id");
    }

    /**
     * @return the VASTData element or else the VASTAdData element (VMAP 1.0's name for it), or null.
     */
    public VASTData getVASTData() {
        return mVASTData != null ? mVASTData : mVASTAdData;
    }

    public VASTAdData getVASTAdData() {
        return mVASTAdData;
    }
}
