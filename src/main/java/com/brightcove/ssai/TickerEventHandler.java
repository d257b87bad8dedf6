package com.brightcove.ssai;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

import java.util.Map;

/**
 * This handles the logic whether or not the {@link com.brightcove.ssai.timeline.ticker.Ticker} should be running as well as the base
 * logic to decide on whether or not events should be fired/processed.
 */
@Emits(
        events = {}
)
@ListensFor(
        events = {
                EventType.SEEK_TO,
                EventType.DID_SEEK_TO,
                EventType.DID_PLAY,
                EventType.DID_PAUSE,
                EventType.COMPLETED,
                EventType.PROGRESS
        }
)
class TickerEventHandler extends AbstractComponent {
    /**
     * Related position value if the video still hasn't started
     */
    private static final long NON_STARTED_POSITION = -1;

    /**
     * {@link Ticker} instance to interact with
     */
    private Ticker mTicker;

    /**
     * Specifies if a restore currently is happening
     */
    private boolean mIsRestore;

    /**
     * Specifies if {@link EventType#PROGRESS} events should be stopped from propagating SSAI events
     */
    private boolean mShouldStopProgressEvent;

    /**
     * Ticker observer which listens for new ticks in order to let {@link EventType#PROGRESS} events propagate again
     */
    private final TickerEventObserver mTickerEventObserver;

    // Runs the ticker only between play or completed seek and the next pause, completion or seek
    // request.
    TickerEventHandler(EventEmitter eventEmitter, Ticker ticker) {
        super(eventEmitter, TickerEventHandler.class);

        mTicker = ticker;
        mTickerEventObserver = new TickerEventObserver();

        addListener(EventType.DID_PLAY, new StartTickerHandler());
        addListener(EventType.DID_SEEK_TO, new SeekTickerHandler());

        StopTickerHandler stopTickerHandler = new StopTickerHandler();
        addListener(EventType.DID_PAUSE, stopTickerHandler);
        addListener(EventType.COMPLETED, stopTickerHandler);
        // SEEK_TO stops the ticker so no ticks run while seeking; DID_SEEK_TO starts it again.
        addListener(EventType.SEEK_TO, stopTickerHandler);

        addListener(EventType.PROGRESS, new ProgressHandler());

    }

    /**
     * @return  the {@link TickerObserver} instance that re-enables progress events on each tick
     */
    TickerObserver getTickerEventObserver() {
        return mTickerEventObserver;
    }

    /**
     * This {@link EventListener} starts the {@link Ticker}.
     */
    private class StartTickerHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            mTicker.start(Ticker.Position.TICKER);
        }
    }

    /**
     * This {@link EventListener} starts the {@link Ticker} from the seek position, or from the player's position
     * when a restoring to position instance occurs
     */
    private class SeekTickerHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            // After a restore, the ticker starts from the player's position rather than an event
            // value. The flag is consumed so the next seek takes the normal path.
            if (mIsRestore) {
                mTicker.start(Ticker.Position.PLAYER);
                mIsRestore = false;
            } else {
                Map<String, Object> props = event.getProperties();
                // The -1 sentinel means no seek position was read, which falls back to the
                // player's position.
                long startPosition = NON_STARTED_POSITION;

                if (props.containsKey("seekPositionLong") || props.containsKey("seekPosition")) {
                    if (event.getProperties().containsKey("seekPositionLong")) {
                        startPosition = event.getLongProperty("seekPositionLong");
                    } else {
                        startPosition = event.getIntegerProperty("seekPosition");
                    }
                }

                // If no position was received, start from the player's position
                if (startPosition != NON_STARTED_POSITION) {
                    mTicker.start(startPosition);
                } else {
                    mTicker.start(Ticker.Position.PLAYER);
                }
            }
        }
    }

    /**
     * This {@link EventListener} stops the {@link Ticker}.
     */
    private class StopTickerHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            mTicker.stop();
            // PROGRESS stays blocked from here until the next tick clears the flag through
            // TickerEventObserver.
            mShouldStopProgressEvent = true;
            // Recomputed on every stop, so a later stop without restore keys drops a pending
            // restore.
            mIsRestore = event.getProperties().containsKey("restoreSeekPositionLong") || event.getProperties().containsKey("restoreSeekPosition");
        }
    }

    /**
     * This {@link EventListener} simply checks if the {@link EventType#PROGRESS} should be running.
     */
    private class ProgressHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // Both calls are made so that neither later listeners nor default handling act on this
            // progress event.
            if (mShouldStopProgressEvent) {
                // We stop this event from propagating through the pipeline properly
                event.stopPropagation();
                event.preventDefault();
            }
        }
    }

    /**
     * This {@link TickerObserver} lets {@link EventType#PROGRESS} events propagate again once the Ticker ticks
     */
    private class TickerEventObserver implements TickerObserver {
        @Override
        public void onTick(long fromPosition, long toPosition) {
            // The first tick after a restart lets PROGRESS through again. If this observer is not
            // registered with the ticker, progress stays blocked after any pause or seek.
            mShouldStopProgressEvent = false;
        }
    }
}
