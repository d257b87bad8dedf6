// IAB VAST/VMAP model: outside code, not served. A VMAP Extensions element (VMAP level or AdBreak level).
package com.brightcove.iab.common;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.ssai.ContentImpressions;
import com.brightcove.iab.ssai.Player;
import com.brightcove.iab.ssai.TimedTextURL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Extension elements; the single SSAI blocks are taken from the first Extension that
 * has one.
 */
public class Extensions extends XppBase {

    private final List<Extension> mExtensionList = new ArrayList<>();
    private final List<TimedTextURL> mTimedTextURLList = new ArrayList<>();

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("Extension".equals(name)) {
            Extension extension = new Extension();
            extension.read(parser);
            mExtensionList.add(extension);
            mTimedTextURLList.addAll(extension.getTimedTextURLList());
        } else {
            super.child(name, parser);
        }
    }

    public List<Extension> getExtensionList() {
        return mExtensionList;
    }

    /**
     * @return the SSAI block, or null.
     */
    public BrightcoveSSAI getBrightcoveSSAI() {
        for (Extension extension : mExtensionList) {
            if (extension.getBrightcoveSSAI() != null) {
                return extension.getBrightcoveSSAI();
            }
        }
        return null;
    }

    /**
     * @return the player block, or null.
     */
    public Player getPlayer() {
        for (Extension extension : mExtensionList) {
            if (extension.getPlayer() != null) {
                return extension.getPlayer();
            }
        }
        return null;
    }

    /**
     * @return the content impressions block, or null.
     */
    public ContentImpressions getContentImpressions() {
        for (Extension extension : mExtensionList) {
            if (extension.getContentImpressions() != null) {
                return extension.getContentImpressions();
            }
        }
        return null;
    }

    /**
     * @return the caption URLs of every Extension in document order; never null.
     */
    public List<TimedTextURL> getTimedTextURLList() {
        return mTimedTextURLList;
    }
}
