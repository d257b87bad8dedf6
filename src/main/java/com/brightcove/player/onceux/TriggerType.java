/*
 * Lists the kinds of trigger, pairing each constant with a camel-case string that the constructor
 * stores and getCamelCaseName returns unchanged; that string differs from name(), which gives the
 * upper-case constant name.
 */
package com.brightcove.player.onceux;

/**
 * The enumeration of triggers.
 * 
 */
public enum TriggerType {
    CLICK_THROUGH_LINEAR("clickThroughLinear"), 
    END_AD("endAd"), 
    END_AD_BREAK("endAdBreak"), 
    END_AD_SEGMENT("endAdSegment"),
    END_AD_LIST("endAdList"), 
    END_COMPANION("endCompanion"), 
    END_DYNAMIC_VIDEO("endDynamicVideo"), 
    END_LINEAR("endLinear"),
    END_LINEAR_LIST("endLinearList"), 
    SEND_IMPRESSION("sendImpression"), 
    SEND_TRACKING_BEACON("sendTrackingBeacon"), 
    START_AD("startAd"), 
    START_AD_BREAK("startAdBreak"), 
    START_AD_SEGMENT("startAdSegment"),
    START_AD_LIST("startAdList"), 
    START_LINEAR("startLinear"),
    START_LINEAR_LIST("startLinearList"),
    START_COMPANION("startCompanion"),
    UNSUPPORTED("unsupported");

    /**
     * Assigned only by the constructor, once per constant, and changed by no code here.
     */
    private String camelCaseName;

    /**
     * @return the camel case name
     */
    public final String getCamelCaseName() {
        return camelCaseName;
    }

    /**
     * Runs once for each constant above, receiving its string argument.
     */
    private TriggerType(String camelCaseName) {
        this.camelCaseName = camelCaseName;
    }
}
