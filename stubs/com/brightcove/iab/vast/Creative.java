// IAB VAST/VMAP model: outside code, not served. A VAST Creative.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class Creative extends XppBase {

    public enum Type { LINEAR, COMPANION_ADS, UNSUPPORTED }

    private Type mType = Type.UNSUPPORTED;
    private Linear mLinear;
    private CompanionAds mCompanionAds;

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("Linear".equals(name) && mType == Type.UNSUPPORTED) {
            mType = Type.LINEAR;
            mLinear = new Linear();
            mLinear.read(parser);
        } else if ("CompanionAds".equals(name) && mType == Type.UNSUPPORTED) {
            mType = Type.COMPANION_ADS;
            mCompanionAds = new CompanionAds();
            mCompanionAds.read(parser);
        } else {
            super.child(name, parser);
        }
    }

    /**
     * @return the kind of the creative's element, never null.
     */
    public Type getType() {
        return mType;
    }

    public Linear getLinear() {
        return mLinear;
    }

    public CompanionAds getCompanionAds() {
        return mCompanionAds;
    }
}
