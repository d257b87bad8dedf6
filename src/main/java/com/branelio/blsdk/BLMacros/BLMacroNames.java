/*
 * Keys for the BLMacros store. The percent signs are part of each key, so a key matches a whole
 * placeholder in a template, delimiters included.
 */
package com.branelio.blsdk.BLMacros;

/**
 * Macro keys. Each must equal a "%...%" placeholder of the manifest's tracker data templates.
 */
public class BLMacroNames {
    public static final String BL_LONGITUDE = "%LONGITUDE%";
    public static final String BL_LATITUDE = "%LATITUDE%";
    public static final String BL_APP_ID = "%APP_ID%";
    public static final String BL_CLIENT_TIME = "%CLIENT_TIME%";
    public static final String BL_ID = "%ID%";
    public static final String BL_ADVERTISER_ID = "%ADVERTISER_ID%";
    public static final String BL_LIMIT_AD_TRACKING = "%LIMIT_AD_TRACKING%";
}
