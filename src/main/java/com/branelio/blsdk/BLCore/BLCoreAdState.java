/*
 * Four independent boolean flags with plain getters and setters. They record whether an ad render
 * was requested and whether the microsite, overlay and selector are open. The class keeps no rule
 * between the flags, so more than one can be true at once; callers set and clear them.
 */
package com.branelio.blsdk.BLCore;

/**
 * State of the current ad; every flag starts false.
 */
public class BLCoreAdState {
    private boolean adRenderRequested;
    private boolean micrositeOpen;
    private boolean overlayOpen;
    private boolean selectorOpen;

    public boolean isAdRenderRequested() {
        return adRenderRequested;
    }

    public void setAdRenderRequested(boolean adRenderRequested) {
        this.adRenderRequested = adRenderRequested;
    }

    public boolean isMicrositeOpen() {
        return micrositeOpen;
    }

    public void setMicrositeOpen(boolean micrositeOpen) {
        this.micrositeOpen = micrositeOpen;
    }

    public boolean isOverlayOpen() {
        return overlayOpen;
    }

    public void setOverlayOpen(boolean overlayOpen) {
        this.overlayOpen = overlayOpen;
    }

    public boolean isSelectorOpen() {
        return selectorOpen;
    }

    public void setSelectorOpen(boolean selectorOpen) {
        this.selectorOpen = selectorOpen;
    }
}
