package com.brightcove.ssai;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Emits "startAdBreak" and "endAdBreak" events.
 * Provides {@link TickerObserver}s that will emit the
 * corresponding events when ticked and their appropriate conditions are met.
 */
@Emits(events = {
        "startAdBreak",
        "endAdBreak"
})
@ListensFor(events = {})
class StartEndAdBreakEmitter extends AbstractComponent {

    // Pairs the events. "startAdBreak" fires only while this is false and "endAdBreak" only while
    // it is true, so many ticks inside one break emit each event once.
    private AtomicBoolean mIsInAdBreak = new AtomicBoolean(false);

    private final EventEmitter mEventEmitter;
    private final Timeline mTimeline;
    private final StartAdBreakTickerObserver mStartAdBreakTickerObserver;
    private final EndAdBreakTickerObserver mEndAdBreakTickerObserver;

    /**
     * Prevents instantiation.
     */
    private StartEndAdBreakEmitter(EventEmitter eventEmitter, Timeline timeline) {
        super(eventEmitter, StartEndAdBreakEmitter.class);
        mEventEmitter = eventEmitter;
        mTimeline = timeline;
        mStartAdBreakTickerObserver = new StartAdBreakTickerObserver();
        mEndAdBreakTickerObserver = new EndAdBreakTickerObserver();
    }

    /**
     * Create a new {@link StartEndAdBreakEmitter}.
     *
     * @param eventEmitter the {@link EventEmitter}
     * @param timeline the {@link Timeline}
     * @return the {@link StartEndAdBreakEmitter}
     */
    static StartEndAdBreakEmitter create(EventEmitter eventEmitter,
                                         Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        return new StartEndAdBreakEmitter(eventEmitter, timeline);
    }

    private boolean isInAdBreak() {
        return mIsInAdBreak.get();
    }

    /**
     * @return how to observe when to end an ad break
     */
    public TickerObserver getEndAdBreakTickerObserver() {
        return mEndAdBreakTickerObserver;
    }

    /**
     * @return how to observe when to start an ad break
     */
    public TickerObserver getStartAdBreakTickerObserver() {
        return mStartAdBreakTickerObserver;
    }

    /**
     * Rules to emit "startAdBreak".
     */
    private class StartAdBreakTickerObserver implements TickerObserver {

        /**
         * A break starts either by playback crossing its start between two ticks or by landing
         * inside an ad, such as after a seek into the middle of a break.
         */
        private boolean isStartingAdBreak(long previous, long current) {
            return (startingAdBreakFromBeginning(previous, current)
                            || startingAdBreakFromMiddle(current))
                            && !isInAdBreak();
        }

        /**
         * Whether the start of the ad break at the current position lies
         * between the previous and the current position.
         */
        private boolean startingAdBreakFromBeginning(long previous, long current) {
            // Example: with previous 9000, current 10500 and a break starting at 10000, the start
            // lies between the positions and this returns true.
            AdBreak adBreak;
            AdPod adPod = mTimeline.getAdPodAt(current);
            return adPod != null
                    && (adBreak = adPod.getAdBreakAt(current)) != null
                    && Triggers.isValueInBetween(adBreak.getAbsoluteStartPosition(), previous, current);
        }

        private boolean startingAdBreakFromMiddle(long current) {
            return mTimeline.isPlayingAd(current);
        }

        @Override
        public void onTick(long previous, long current) {
            if (isStartingAdBreak(previous, current)) {
                mEventEmitter.emit("startAdBreak");
                mIsInAdBreak.set(true);
            }
        }
    }

    /**
     * Rules to emit "endAdBreak".
     */
    private class EndAdBreakTickerObserver implements TickerObserver {

        private boolean isEndingAdBreak(long previous, long current) {
            // Any of the three transitions ends the break, but only if a start was emitted first.
            return (isTransitionToContent(previous, current)
                            || isTransitionToAdBreak(previous, current)
                            || isEndOfLastPostRoll(current))
                            && isInAdBreak();
        }

        /**
         * Whether playback left the ad break of the previous position for content:
         * its end lies between both positions, or an ad was playing before and is not now.
         */
        private boolean isTransitionToContent(long previous, long current) {
            // The break is looked up at the previous position, because the current one may already
            // be content.
            AdPod adPod = mTimeline.getAdPodAt(previous);
            if (adPod != null) {
                AdBreak adBreak = adPod.getAdBreakAt(previous);
                return adBreak != null
                                && (Triggers.isValueInBetween(adBreak.getAbsoluteEndPosition(), previous, current)
                                || (mTimeline.isPlayingAd(previous)
                                        && !mTimeline.isPlayingAd(current)));
            } else {
                return false;
            }
        }

        /**
         * Whether the previous and the current position lie in ad breaks
         * with different start positions.
         */
        private boolean isTransitionToAdBreak(long previous, long current) {
            // Covers back-to-back breaks. Without this check, moving straight from one break into
            // another would emit no "endAdBreak", and the start check for the next break would
            // stay blocked.
            AdPod adPod = mTimeline.getAdPodAt(previous);
            AdPod nextAdPod = mTimeline.getAdPodAt(current);
            if (adPod != null && nextAdPod != null) {
                AdBreak adBreak = adPod.getAdBreakAt(previous);
                AdBreak nextAdBreak = nextAdPod.getAdBreakAt(current);
                return adBreak != null
                                && nextAdBreak != null
                                && adBreak.getAbsoluteStartPosition()
                                        != nextAdBreak.getAbsoluteStartPosition();
            }
            return false;
        }

        /**
         * Whether the current position is at or past the end of its ad break.
         */
        private boolean isEndOfLastPostRoll(long current) {
            // Covers a post-roll with no content after it. Ticks keep reporting a position at or
            // past the break's end, so no crossing into content is ever seen.
            AdPod adPod = mTimeline.getAdPodAt(current);

            if (adPod != null) {
                AdBreak adBreak = adPod.getAdBreakAt(current);

                return adBreak != null
                                && current >= adBreak.getAbsoluteEndPosition();
            }

            return false;
        }

        @Override
        public void onTick(long previous, long current) {
            // The flag is cleared after the event, so the start observer can fire again on a later
            // tick.
            if (isEndingAdBreak(previous, current)) {
                mEventEmitter.emit("endAdBreak");
                mIsInAdBreak.set(false);
            }
        }
    }
}
