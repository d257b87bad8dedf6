// IAB VAST/VMAP model: outside code, not served. One SSAI caption URL with its language code.
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

public class TimedTextURL extends XppBase {

    /**
     * @return the url attribute or child, else the element's text.
     */
    public String getUrl() {
        return property("url") != null ? property("url") : text();
    }

    public String getLanguageCode() {
        return property("languageCode");
    }
}
