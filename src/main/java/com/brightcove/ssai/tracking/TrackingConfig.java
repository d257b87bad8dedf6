/*
 * Holds tracking settings fixed at build time; the only setting says whether timed tracking events
 * are enabled.
 */
package com.brightcove.ssai.tracking;

public final class TrackingConfig {

    private boolean timedTrackingEventsEnabled;

    private TrackingConfig(Builder builder) {
        this.timedTrackingEventsEnabled = builder.timedTrackingEventsEnabled;
    }

    public boolean isTimedTrackingEventsEnabled() {
        return timedTrackingEventsEnabled;
    }

    public static class Builder {

        /**
         * Defaults to true, so timed events stay on unless the builder turns them off.
         */
        private boolean timedTrackingEventsEnabled = true;

        public TrackingConfig build() {
            return new TrackingConfig(this);
        }

        public Builder setTimedTrackingEventsEnabled(boolean timedTrackingEventsEnabled) {
            this.timedTrackingEventsEnabled = timedTrackingEventsEnabled;
            return this;
        }
    }
}
