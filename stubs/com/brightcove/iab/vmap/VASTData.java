// IAB VAST/VMAP model: outside code, not served. The inline VAST of a VMAP AdSource.
package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vast.VAST;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class VASTData extends XppBase {

    private VAST mVAST;

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("VAST".equals(name) && mVAST == null) {
            mVAST = new VAST();
            mVAST.read(parser);
        } else {
            super.child(name, parser);
        }
    }

    public VAST getVAST() {
        return mVAST;
    }
}
