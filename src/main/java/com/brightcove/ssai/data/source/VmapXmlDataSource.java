package com.brightcove.ssai.data.source;

import com.brightcove.iab.vmap.VMAP;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A data source which creates a {@link VMAP} from an XML document.
 */
public class VmapXmlDataSource {
    /**
     * Parsing is eager, so malformed XML reaches the caller as XmlPullParserException.
     */
    public VMAP getVmapXml(String content) throws XmlPullParserException {
        VMAP vmap = new VMAP(content);
        vmap.parse();
        return vmap;
    }
}
