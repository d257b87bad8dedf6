// IAB VAST/VMAP model: outside code, not served. A VAST Ad.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class Ad extends XppBase {

    public enum Type { IN_LINE }

    private InLine mInLine;

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("InLine".equals(name) && mInLine == null) {
            mInLine = new InLine();
            mInLine.read(parser);
        } else {
            super.child(name, parser);
        }
    }

    /**
     * @return IN_LINE, or null for an Ad without an InLine (such as a Wrapper).
     */
    public Type getType() {
        return mInLine != null ? Type.IN_LINE : null;
    }

    public InLine getInLine() {
        return mInLine;
    }

    public String getId() {
        return property("id");
    }

    /**
     * @return the sequence attribute, 0 when absent or not a number.
     */
    public int getSequenceAsInt() {
        return toInt(property("sequence"), 0);
    }
}
