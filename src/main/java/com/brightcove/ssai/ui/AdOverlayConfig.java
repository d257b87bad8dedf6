/*
 * Holds three immutable flags for the ad overlay, made through Builder. Each flag is false unless
 * its setter is called, so a default build shows nothing. build copies the builder's current
 * values, so later setter calls on the same builder never change a config that is already built.
 */
package com.brightcove.ssai.ui;

/**
 * Which elements the ad overlay shows during an ad pod.
 */
public final class AdOverlayConfig {

    private final boolean remainingAdBreakDurationEnabled;
    private final boolean numberOfRemainingAdsEnabled;
    private final boolean remainingAdDurationEnabled;

    private AdOverlayConfig(Builder builder) {
        remainingAdBreakDurationEnabled = builder.remainingAdBreakDurationEnabled;
        numberOfRemainingAdsEnabled = builder.numberOfRemainingAdsEnabled;
        remainingAdDurationEnabled = builder.remainingAdDurationEnabled;
    }

    public boolean isRemainingAdBreakDurationEnabled() {
        return remainingAdBreakDurationEnabled;
    }

    public boolean isNumberOfRemainingAdsEnabled() {
        return numberOfRemainingAdsEnabled;
    }

    public boolean isRemainingAdDurationEnabled() {
        return remainingAdDurationEnabled;
    }

    /**
     * Setters return the builder for chaining and may be called in any order or more than once;
     * the last value wins.
     */
    public static class Builder {

        private boolean remainingAdBreakDurationEnabled;
        private boolean numberOfRemainingAdsEnabled;
        private boolean remainingAdDurationEnabled;

        public Builder setRemainingAdBreakDurationEnabled(boolean enabled) {
            remainingAdBreakDurationEnabled = enabled;
            return this;
        }

        public Builder setNumberOfRemainingAdsEnabled(boolean enabled) {
            numberOfRemainingAdsEnabled = enabled;
            return this;
        }

        public Builder setRemainingAdDurationEnabled(boolean enabled) {
            remainingAdDurationEnabled = enabled;
            return this;
        }

        public AdOverlayConfig build() {
            return new AdOverlayConfig(this);
        }
    }
}
