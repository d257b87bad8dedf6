/*
 * Callback through which a new overlay configuration is pushed to its user.
 */
package com.brightcove.ssai.ui;

/**
 * Receives ad overlay configuration changes.
 */
public interface AdOverlayConfigListener {

    void onAdOverlayConfigChanged(AdOverlayConfig adOverlayConfig);
}
