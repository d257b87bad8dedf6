package com.brightcove.ssai;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This component emits these events:
 * <ul>
 *     <li>{@link com.brightcove.player.event.EventType#START_AD}</li>
 *     <li>{@link com.brightcove.player.event.EventType#END_AD}</li>
 * </ul>
 */
@Emits(
        events = {
                EventType.START_AD,
                EventType.END_AD
        }
)
@ListensFor(
        events = {}
)
class StartEndAdEmitter extends AbstractComponent {
    // Used for START_AD, END_AD and both companion events; create rejects a null emitter.
    private final EventEmitter mEventEmitter;

    private final Timeline mTimeline;

    private final StartAdTickerObserver mStartAdTickerObserver;

    private final EndAdTickerObserver mEndAdTickerObserver;

    // Shared by both observers. The start observer sets it after START_AD and the end observer
    // clears it after END_AD, so starts and ends alternate and repeated ticks inside one ad emit
    // nothing twice.
    private AtomicBoolean mIsInAd = new AtomicBoolean(false);

    /**
     * Constructor for the StartEndAdEmitter
     * @param eventEmitter the event emitter to fire events from
     * @param timeline  the timeline to obtain {@link Ad} objects from
     */
    private StartEndAdEmitter(EventEmitter eventEmitter, Timeline timeline) {
        super(eventEmitter, StartEndAdEmitter.class);
        this.mEventEmitter = eventEmitter;
        this.mTimeline = timeline;

        // Each observer is built once and handed out by the getters, so whoever registers them
        // gets the same instances that share mIsInAd.
        this.mStartAdTickerObserver = new StartAdTickerObserver();
        this.mEndAdTickerObserver = new EndAdTickerObserver();
    }

    /**
     * Factory method for creating the {@link StartEndAdEmitter} object
     * @param eventEmitter the event emitter to fire events from
     * @param timeline  the timeline to obtain {@link Ad} objects from
     * @return  a {@link StartEndAdEmitter} object
     */
    static StartEndAdEmitter create(EventEmitter eventEmitter, Timeline timeline) {
        // The constructor is private, so create is the only entry point and these checks always
        // run.
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        return new StartEndAdEmitter(eventEmitter, timeline);
    }

    /**
     * Checks to see whether the emitter is currently inside an ad or not
     * @return  true or false based on whether or not the emitter is in an ad
     */
    private boolean isInAd() {
        return mIsInAd.get();
    }

    // This observer must receive ticks so END_AD fires and mIsInAd is cleared; otherwise no later
    // START_AD is emitted.
    public TickerObserver getEndAdTickerObserver() {
        return mEndAdTickerObserver;
    }

    public TickerObserver getStartAdTickerObserver() {
        return mStartAdTickerObserver;
    }

    /**
     * This {@link TickerObserver} detects if the Ticker is starting an ad.
     */
    private class StartAdTickerObserver implements TickerObserver {

        /**
         * Checks to see whether the ticker is currently starting an ad or not
         * @param fromPosition  the position where the Ticker was previously at
         * @param toPosition    the position where the Ticker is now at
         * @return  the {@link Ad} object the Ticker is starting/in. Null otherwise.
         */
        private Ad isStartingAd(long fromPosition, long toPosition) {
            // firstNonNull prefers an ad whose start falls in this tick's range. The mid-ad check
            // covers playback resuming or seeking into an ad after its start.
            Ad ad = Objects.firstNonNull(
                    // check to see if ticker is starting somewhere in an ad
                    startingAdFromBeginning(fromPosition, toPosition),
                    // check to see if ticker is in the middle of playing an ad
                    startingAdFromMiddle(toPosition)
            );

            // startingAdFromMiddle matches on every tick inside an ad, so this guard keeps
            // START_AD to once per ad.
            if (ad != null && !isInAd()) {
                return ad;
            }
            return null;
        }

        /**
         * Checks to see if the ticker is starting at the beginning of an ad
         * @param fromPosition  the position where the Ticker was previously at
         * @param toPosition    the position where the Ticker is now at
         * @return  the {@link Ad} object the Ticker is starting
         */
        private Ad startingAdFromBeginning(long fromPosition, long toPosition) {
            AdPod adPod = mTimeline.getAdPodAt(toPosition);
            if (adPod != null) {
                Ad ad = adPod.getAdAt(toPosition);
                if (ad != null) {
                    // When toPosition is inside an ad but its start is not in the range, this
                    // yields null and leaves the case to startingAdFromMiddle.
                    return Triggers.isValueInBetween(ad.getAbsoluteStartPosition(), fromPosition, toPosition) ? ad : null;
                }
            }
            return null;
        }

        /**
         * Checks to see if the ticker position right now is in the middle of an ad
         * @param position  the position where the Ticker is now at
         * @return  the {@link Ad} object the Ticker is in. Null otherwise
         */
        private Ad startingAdFromMiddle(long position) {
            // Even when isPlayingAd is true, the pod or getAdAt may return null, and then no ad is
            // reported.
            if (mTimeline.isPlayingAd(position)) {
                AdPod adPod = mTimeline.getAdPodAt(position);
                if (adPod != null) {
                    return adPod.getAdAt(position);
                }
            }
            return null;
        }

        /**
         * Method called every time the Ticker moves a tick
         * @param fromPosition  the position where the Ticker was previously at
         * @param toPosition    the position where the Ticker is now at
         */
        @Override
        public void onTick(long fromPosition, long toPosition) {
            Ad ad = isStartingAd(fromPosition, toPosition);
            if (ad != null) {
                Map<String, Object> props = new HashMap<>();
                props.put("vastAd", ad.getRawAd());
                // START_AD is emitted before START_COMPANION; "vastAd" carries the raw ad object.
                mEventEmitter.emit(EventType.START_AD, props);

                if (ad.hasCompanions()) {
                    Map<String, Object> companionProperties = new HashMap<>();
                    companionProperties.put("vastCompanion", ad.getRawCompanion());
                    companionProperties.put("ssaiAd", ad);
                    mEventEmitter.emit(EventType.START_COMPANION, companionProperties);
                }

                // Set only when an ad was found; ticks that find none leave the flag unchanged.
                mIsInAd.set(true);
            }
        }
    }

    /**
     * This {@link TickerObserver} detects if the Ticker is ending an ad.
     */
    private class EndAdTickerObserver implements TickerObserver {

        /**
         * Checks to see whether the ticker is currently ending an ad or not
         * @param fromPosition  the position where the Ticker was previously at
         * @param toPosition    the position where the Ticker is now at
         * @return  the {@link Ad} object that is ending. Null otherwise.
         */
        private Ad isAdEnding(long fromPosition, long toPosition) {
            // Every check returns the ad found at fromPosition, so END_AD reports the ending ad,
            // never the next one.
            Ad ad = Objects.firstNonNull(
                    // check to see if we are transitioning from ad to content
                    isTransitionToContent(fromPosition, toPosition),
                    // check to see if we are transitioning to a new ad altogether
                    isTransitionToAd(fromPosition, toPosition),
                    // check to see if the last postroll is ending
                    isEndOfLastPostRoll(fromPosition, toPosition)
            );
            // Without the isInAd check, crossing the end of an ad whose START_AD was never emitted
            // would produce an unmatched END_AD.
            if (ad != null && isInAd()) {
                return ad;
            }
            return null;
        }

        /**
         * Checks to see if the end of the last postroll has been reached
         * @param fromPosition  the position where the Ticker was previously at
         * @param toPosition    the position where the Ticker is now at
         * @return  the {@link Ad} instance of the last postroll if it exists. Null otherwise
         */
        private Ad isEndOfLastPostRoll(long fromPosition, long toPosition) {
            AdPod fromAdPod = mTimeline.getAdPodAt(fromPosition);
            AdPod toAdPod = mTimeline.getAdPodAt(toPosition);

            if (fromAdPod != null && toAdPod != null) {
                Ad fromAd = fromAdPod.getAdAt(fromPosition);
                Ad toAd = toAdPod.getAdAt(toPosition);
                if (fromAd != null && toAd != null) {
                    // Measured against the ad at toPosition but reports the ad at fromPosition. It
                    // matches only while the timeline still returns an ad at or past that ad's
                    // end.
                    if (toPosition >= toAd.getAbsoluteEndPosition()) {
                        return fromAd;
                    }
                }
            }
            return null;
        }

        /**
         * Checks to see if an ad is ending and transitioning to a different ad
         * @param fromPosition  the position where the Ticker was previously at
         * @param toPosition    the position where the Ticker is now at
         * @return  the {@link Ad} instance of the previous ad ending. Null otherwise
         */
        private Ad isTransitionToAd(long fromPosition, long toPosition) {
            AdPod fromAdPod = mTimeline.getAdPodAt(fromPosition);
            AdPod toAdPod = mTimeline.getAdPodAt(toPosition);
            if (fromAdPod != null && toAdPod != null) {
                Ad fromAd = fromAdPod.getAdAt(fromPosition);
                Ad toAd = toAdPod.getAdAt(toPosition);
                if (fromAd != null && toAd != null) {
                    // Start positions tell ads apart: different starts mean from and to lie in
                    // different ads, even within one pod.
                    if (fromAd.getAbsoluteStartPosition() != toAd.getAbsoluteStartPosition()) {
                        return fromAd;
                    }
                }
            }
            return null;
        }

        /**
         * Checks to see if the ticker is transitioning to content
         * @param fromPosition  the position where the Ticker was previously at
         * @param toPosition    the position where the Ticker is now at
         * @return  the {@link Ad} instance if the Ticker is transitioning to content. Null otherwise
         */
        private Ad isTransitionToContent(long fromPosition, long toPosition) {
            AdPod adPod = mTimeline.getAdPodAt(fromPosition);

            if (adPod != null) {
                Ad ad = adPod.getAdAt(fromPosition);
                if (ad != null) {
                    // True if the ad's end lies within the tick, or if the timeline says ad at
                    // fromPosition and content at toPosition; the second case covers jumps out of
                    // an ad.
                    return (Triggers.isValueInBetween(ad.getAbsoluteEndPosition(), fromPosition, toPosition) || (mTimeline.isPlayingAd(fromPosition) && !mTimeline.isPlayingAd(toPosition))) ? ad : null;
                }
            }
            return null;
        }

        /**
         * Method called every time the Ticker moves a tick
         * @param fromPosition  the position where the Ticker was previously at
         * @param toPosition    the position where the Ticker is now at
         */
        @Override
        public void onTick(long fromPosition, long toPosition) {
            Ad ad = isAdEnding(fromPosition, toPosition);
            if (ad != null) {
                // END_COMPANION is emitted before END_AD, the reverse of the start order.
                if (ad.hasCompanions()) {
                    Map<String, Object> companionProperties = new HashMap<>();
                    companionProperties.put("vastCompanion", ad.getRawCompanion());
                    companionProperties.put("ssaiAd", ad);
                    mEventEmitter.emit(EventType.END_COMPANION, companionProperties);
                }

                Map<String, Object> properties = new HashMap<>();
                properties.put("vastAd", ad.getRawAd());

                mEventEmitter.emit(EventType.END_AD, properties);

                // Cleared only after END_AD, which lets the next START_AD through.
                mIsInAd.set(false);
            }
        }
    }
}
