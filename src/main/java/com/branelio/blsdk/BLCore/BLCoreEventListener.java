/*
 * Implemented by the application, which the SDK calls once for each lifecycle step it reports. The
 * steps cover initialization, manifest and ad loading, the microsite, overlay and selector,
 * playback quartiles and errors. Methods without parameters carry no data beyond the event itself.
 */
package com.branelio.blsdk.BLCore;

/**
 * Callbacks from the SDK to the application.
 */
public interface BLCoreEventListener {
    void BLAdDestroyed();
    void BLAdLoaded();
    void BLAdRequested();
    void BLAdUnavailable();
    void BLInitialize(String version);
    void BLInitializeFailed(String error, String message);
    void BLManfiestRequested();
    void BLManifestLoaded();
    void BLManifestUnavailable();
    void BLMicrositeDidClose();
    void BLMicrositeDidOpen();
    void BLOverlayDidClose();
    void BLOverlayDidOpen();
    void BLPlayerSpotCompleteQuartile();
    void BLPlayerSpotFirstQuartile();
    void BLPlayerSpotMidPointQuartile();
    void BLPlayerSpotThirdQuartile();
    void BLRaiseEvent(String event);
    void BLSelectorCompleted();
    void BLSelectorOpen();
    void BLWebViewError(String error);
}
