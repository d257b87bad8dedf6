/*
 * Implemented by the ad web view's owner. The page's commands become these calls, covering load,
 * microsite, overlay and selector changes, raised events and errors.
 */
package com.branelio.blsdk.UI;

/**
 * Callbacks from the ad web view's page commands.
 */
public interface BLWebViewEventListener {
    void BLRaiseEvent(String adAction);
    void BLSelectorCompleted();
    void BLSelectorOpen();
    void BLWebViewDidLoad();
    void BLWebViewMicrositeDidClose();
    void BLWebViewMicrositeDidOpen();
    void BLWebViewOverlayDidClose();
    void BLWebViewOverlayDidOpen();
    void BLWebViewUnAvailable();
    void BLWebviewError(String message);
}
