/*
 * Turns ticker movement over a Timeline into linear-ad lifecycle events: AD_STARTED and
 * START_LINEAR when playback enters a linear ad, and END_LINEAR and AD_COMPLETED when it leaves
 * one. Two inner TickerObserver instances, exposed through getters, look up the AdPod and Ad at
 * the tick positions on each onTick call. They share the mIsInLinear flag. The start observer acts
 * only while the flag is false and then sets it, and the end observer acts only while it is true
 * and then clears it, so two starts or two ends can never fire in a row.
 */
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

@Emits(
        events = {
                EventType.AD_STARTED,
                EventType.AD_COMPLETED,
                EventType.START_LINEAR,
                EventType.END_LINEAR
        }
)
@ListensFor(
        events = {}

)
class StartEndLinearEmitter extends AbstractComponent
{
    private final EventEmitter mEventEmitter;
    private final Timeline mTimeline;
    private final StartLinearTickerObserver mStartLinearTickerObserver;
    private final EndLinearTickerObserver mEndLinearTickerObserver;
    // Shared by both observers. It starts false, so the first qualifying tick can only produce a
    // start, never an end.
    private AtomicBoolean mIsInLinear = new AtomicBoolean( false );

    // Each emitter owns exactly one observer of each kind, created here and handed out unchanged
    // by the getters.
    private StartEndLinearEmitter( EventEmitter eventEmitter, Timeline timeline )
    {
        super( eventEmitter, StartEndLinearEmitter.class );
        mEventEmitter = eventEmitter;
        mTimeline = timeline;
        mStartLinearTickerObserver = new StartLinearTickerObserver();
        mEndLinearTickerObserver = new EndLinearTickerObserver();
    }

    // The constructor is private, so this is the only way to build an emitter. Both arguments pass
    // requireNonNull before construction, which lets the observers use them on every tick without
    // null checks.
    static StartEndLinearEmitter create( EventEmitter eventEmitter, Timeline timeline )
    {
        Objects.requireNonNull( eventEmitter, "EventEmitter cannot be null" );
        Objects.requireNonNull( timeline, "Timeline cannot be null" );
        return new StartEndLinearEmitter( eventEmitter, timeline );
    }

    private boolean isInLinear()
    {
        return mIsInLinear.get();
    }

    // Returns the single observer built in the constructor, so repeated calls hand out the same
    // instance.
    public EndLinearTickerObserver getEndLinearTickerObserver()
    {
        return mEndLinearTickerObserver;
    }

    public StartLinearTickerObserver getStartLinearTickerObserver()
    {
        return mStartLinearTickerObserver;
    }

    class StartLinearTickerObserver implements TickerObserver
    {

        private StartLinearTickerObserver()
        {
        }

        /**
         * A start needs either a crossed ad start or a position inside an ad, and the flag must
         * still be false. For example, a second tick inside the same ad finds the flag set and
         * yields false.
         */
        private boolean isStartingLinear( long fromPosition, long toPosition )
        {
            return ( startingLinearFromBeginning( fromPosition, toPosition ) || startingLinearFromMiddle( toPosition ) ) && !isInLinear();
        }

        /**
         * Looks up the ad at the new position and asks Triggers.isValueInBetween whether that ad's
         * start lies between the two positions. For example, an ad starting at 10000 counts as
         * crossed when the ticker moves from 9500 to 10500. A missing or non-linear ad gives
         * false.
         */
        private boolean startingLinearFromBeginning( long fromPosition, long toPosition )
        {
            boolean isAdStart = false;
            AdPod adPod = mTimeline.getAdPodAt( toPosition );
            if( adPod != null )
            {
                Ad ad = adPod.getAdAt( toPosition );
                if( ad != null                && ad.isLinear() )
                {
                    isAdStart = Triggers.isValueInBetween( ad.getAbsoluteStartPosition(), fromPosition, toPosition );
                }
            }

            return isAdStart;
        }

        /**
         * Covers landing inside an ad without crossing its start, such as a seek from 0 to 15000
         * into an ad spanning 10000 to 20000. It applies only if the timeline also reports an ad
         * playing at that position.
         */
        private boolean startingLinearFromMiddle( long toPosition )
        {
            boolean isAdLinear = false;
            AdPod adPod = mTimeline.getAdPodAt( toPosition );
            if( adPod != null )
            {
                Ad ad = adPod.getAdAt( toPosition );
                isAdLinear = mTimeline.isPlayingAd( toPosition ) && ( ad != null ) && ad.isLinear();
            }
            return isAdLinear;
        }

        @Override
        public void onTick( long fromPosition, long toPosition )
        {
            if( isStartingLinear( fromPosition, toPosition ) )
            {
                emitStart(toPosition);
                mIsInLinear.set(true);
            }
        }

        /**
         * Resolves the ad at toPosition again and repeats the pod, ad and linearity checks of the
         * start test, so both events fire whenever onTick gets here. The same property map is sent
         * with both events, AD_STARTED first.
         */
        private void emitStart(long toPosition) {
            AdPod adPod = mTimeline.getAdPodAt( toPosition );
            if (adPod != null) {
                Ad ad = adPod.getAdAt(toPosition);
                if (ad != null && ad.isLinear()) {
                    Map<String, Object> props = new HashMap<>();
                    props.put("adId", ad.getId());
                    props.put("adTitle", ad.getTitle());
                    props.put("vastLinear", ad.getRawCreative());
                    // The long start position is narrowed to int here, so it is exact only up to
                    // Integer.MAX_VALUE.
                    props.put("stitchedPosition", (int) ad.getAbsoluteStartPosition());
                    mEventEmitter.emit(EventType.AD_STARTED, props);
                    mEventEmitter.emit(EventType.START_LINEAR, props);
                }
            }
        }
    }

    class EndLinearTickerObserver implements TickerObserver
    {

        private EndLinearTickerObserver()
        {
        }

        /**
         * True when the new position has reached or passed the end of the linear ad the timeline
         * reports there. It ignores fromPosition, and it fires only if getAdAt returns an ad for a
         * position at or beyond that ad's end.
         */
        private boolean isEndOfLastPostRoll( long toPosition )
        {
            boolean finalAd = false;
            AdPod adPod = mTimeline.getAdPodAt( toPosition );
            if( adPod != null )
            {
                Ad ad = adPod.getAdAt( toPosition );
                if( ad != null && ad.isLinear())
                {
                    finalAd = toPosition >= ad.getAbsoluteEndPosition();
                }
            }
            return finalAd;
        }

        /**
         * Uses the ad at the old position. The result is true if that ad's end lies between the
         * two positions (for example, an end at 20000 with a tick from 19800 to 20200). It is also
         * true if the timeline reports an ad playing at fromPosition but not at toPosition, which
         * catches seeks out of an ad.
         */
        private boolean isTransitionToContent( long fromPosition, long toPosition )
        {
            boolean state = false;
            AdPod adPod = mTimeline.getAdPodAt( fromPosition );
            if( adPod != null )
            {
                Ad ad = adPod.getAdAt( fromPosition );
                if( ad != null && ad.isLinear())
                {
                    state = Triggers.isValueInBetween( ad.getAbsoluteEndPosition(), fromPosition, toPosition ) || ( mTimeline.isPlayingAd( fromPosition ) && !mTimeline.isPlayingAd( toPosition ) );
                }
            }

            return state;
        }

        /**
         * Catches back-to-back linear ads with no content between them. For example, with ads
         * spanning 0 to 10000 and 10000 to 20000, a tick from 9900 to 10100 finds different start
         * positions and ends the first ad.
         */
        private boolean isTransitionToLinear( long fromPosition, long toPosition )
        {
            boolean state = false;
            AdPod fromAdPod = mTimeline.getAdPodAt( fromPosition );
            AdPod toAdPod = mTimeline.getAdPodAt( toPosition );
            if( fromAdPod != null && toAdPod != null )
            {
                Ad fromAd = fromAdPod.getAdAt( fromPosition );
                Ad toAd = toAdPod.getAdAt( toPosition );
                if( fromAd != null && toAd != null && fromAd.isLinear() && toAd.isLinear())
                {
                    // Different start positions mean a different linear ad begins
                    state = fromAd.getAbsoluteStartPosition() != toAd.getAbsoluteStartPosition();
                }
            }

            return state;
        }

        @Override
        public void onTick( long fromPosition, long toPosition )
        {
            // Any of the three exit tests ends the ad, but only while the flag is set, so an exit
            // pattern seen while already outside an ad is ignored.
            if( ( isTransitionToContent( fromPosition, toPosition ) || isTransitionToLinear( fromPosition, toPosition ) || isEndOfLastPostRoll( toPosition ) ) && isInLinear() )
            {
                // The ended ad is resolved from fromPosition, the last position still inside it.
                // If no linear ad is found there, no events are emitted, but the flag is still
                // cleared on the next line.
                emitEnd( fromPosition );
                mIsInLinear.set( false );
            }
        }

        private void emitEnd(long fromPosition) {
            AdPod adPod = mTimeline.getAdPodAt( fromPosition );
            if( adPod != null )
            {
                Ad ad = adPod.getAdAt( fromPosition );
                if( ad != null && ad.isLinear())
                {
                    Map<String, Object> props = new HashMap<>();
                    props.put("adId", ad.getId());
                    props.put("adTitle", ad.getTitle());
                    props.put("vastLinear", ad.getRawCreative());
                    // Reports the ad's end position rather than its start, narrowed to int like
                    // the start event. END_LINEAR is emitted before AD_COMPLETED.
                    props.put("stitchedPosition", (int) ad.getAbsoluteEndPosition());
                    mEventEmitter.emit(EventType.END_LINEAR, props);
                    mEventEmitter.emit(EventType.AD_COMPLETED, props);
                }
            }
        }
    }
}
