// IAB VAST/VMAP model: outside code, not served. Base of every binding; reads one element with android's pull parser.
package com.brightcove.iab.impl;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A binding of one XML element. The attributes and the text of the leaf child elements are kept
 * by lower-case local name (namespace prefixes are dropped, the first value wins); a binding reads
 * its typed children by overriding {@link #child}.
 */
public abstract class XppBase {

    private final Map<String, String> mProperties = new HashMap<>();
    private String mText = "";

    /**
     * Reads the element the parser stands on (a START_TAG) up to and including its END_TAG.
     */
    public void read(XmlPullParser parser) throws XmlPullParserException, IOException {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            mProperties.put(key(parser.getAttributeName(i)), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            } else if (event == XmlPullParser.START_TAG) {
                child(localName(parser.getName()), parser);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
            event = parser.next();
        }
        mText = text.toString().trim();
        finish();
    }

    /**
     * Reads a child element (the parser stands on its START_TAG). By default its text is kept as a
     * property under its name.
     */
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        String text = readText(parser);
        String key = key(name);
        if (!mProperties.containsKey(key)) {
            mProperties.put(key, text);
        }
    }

    /**
     * Called once the element has been read.
     */
    protected void finish() {
    }

    /**
     * @return the attribute or leaf child text of that name, or null.
     */
    protected String property(String name) {
        return mProperties.get(key(name));
    }

    /**
     * @return the element's own text, trimmed ("" when none).
     */
    protected String text() {
        return mText;
    }

    /**
     * Reads a container element whose children named {@code name} each become one binding.
     */
    protected static <T extends XppBase> void readList(XmlPullParser parser, String name, Supplier<T> factory,
                                                       List<T> list) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            } else if (event == XmlPullParser.START_TAG) {
                if (name.equals(localName(parser.getName()))) {
                    T binding = factory.get();
                    binding.read(parser);
                    list.add(binding);
                } else {
                    readText(parser);
                }
            }
            event = parser.next();
        }
    }

    /**
     * Reads the element the parser stands on to its END_TAG and returns its direct text, trimmed.
     */
    protected static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            } else if (event == XmlPullParser.TEXT && parser.getDepth() == depth) {
                text.append(parser.getText());
            }
            event = parser.next();
        }
        return text.toString().trim();
    }

    /**
     * @return the name without its namespace prefix.
     */
    protected static String localName(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private static String key(String name) {
        return localName(name).toLowerCase(Locale.ROOT);
    }

    /**
     * @return the URI, or null when the value is absent, empty or not a URI. Characters a URI
     * cannot hold ("[", "]", spaces of unexpanded VAST macros) are percent-encoded first.
     */
    protected static URI toUri(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String uri = value.trim();
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            try {
                return new URI(uri.replace(" ", "%20").replace("[", "%5B").replace("]", "%5D")
                        .replace("{", "%7B").replace("}", "%7D").replace("|", "%7C"));
            } catch (URISyntaxException again) {
                return null;
            }
        }
    }

    /**
     * @return the time in microseconds of "HH:MM:SS", "HH:MM:SS.mmm" or a plain number of seconds,
     * or -1 when absent or not a time.
     */
    protected static long toTimeUs(String value) {
        if (value == null) {
            return -1;
        }
        String[] parts = value.trim().split(":");
        try {
            if (parts.length > 3) {
                return -1;
            }
            long minutes = 0;
            for (int i = 0; i < parts.length - 1; i++) {
                long part = Long.parseLong(parts[i].trim());
                if (part < 0) {
                    return -1;
                }
                minutes = minutes * 60 + part;
            }
            long micros = new BigDecimal(parts[parts.length - 1].trim()).movePointRight(6).longValue();
            return micros < 0 ? -1 : minutes * 60000000L + micros;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @return the percentage of "n%" (n may be a decimal), or -1 when the value is not one.
     */
    protected static double toPercent(String value) {
        if (value == null || !value.trim().endsWith("%")) {
            return -1;
        }
        String number = value.trim();
        try {
            double percent = Double.parseDouble(number.substring(0, number.length() - 1).trim());
            return percent < 0 ? -1 : percent;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @return the integer value, or {@code fallback} when absent or not an integer.
     */
    protected static int toInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * @return microseconds as an int of milliseconds (negative stays -1).
     */
    protected static int toPosition(long micros) {
        if (micros < 0) {
            return -1;
        }
        return (int) Math.min(micros / 1000, Integer.MAX_VALUE);
    }
}
