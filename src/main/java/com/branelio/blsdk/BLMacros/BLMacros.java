/*
 * A process-wide store of macro values, with one instance reached through sharedManager.
 */
package com.branelio.blsdk.BLMacros;

import java.util.HashMap;

/**
 * Macro key to value store; keys are the BLMacroNames values.
 */
public class BLMacros {
    private static final BLMacros sharedManager = new BLMacros();
    public HashMap<String, Object> macros = new HashMap<String, Object>();

    private BLMacros() {

    }

    public static BLMacros sharedManager() {
        return sharedManager;
    }

    public synchronized void setMacroItem(String key, Object value) {
        macros.put(key, value);
    }

    public synchronized Object getMacroItem(String key) {
        // A key that was never set returns null. Values are Objects, so the caller casts them.
        return macros.get(key);
    }

    public void setDefaultMacros(String advertiserId, boolean limitAdTracking) {
        setMacroItem(BLMacroNames.BL_ADVERTISER_ID, advertiserId);
        // The boolean is autoboxed, so this key holds a Boolean while the advertiser id key holds
        // a String.
        setMacroItem(BLMacroNames.BL_LIMIT_AD_TRACKING, limitAdTracking);
    }
}
