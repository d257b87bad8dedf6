// IAB VAST/VMAP model: outside code, not served. The CompanionAds of a VAST Creative.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CompanionAds extends XppBase {

    private final List<Companion> mCompanionList = new ArrayList<>();

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("Companion".equals(name)) {
            Companion companion = new Companion();
            companion.read(parser);
            mCompanionList.add(companion);
        } else {
            super.child(name, parser);
        }
    }

    public List<Companion> getCompanionList() {
        return mCompanionList;
    }
}
