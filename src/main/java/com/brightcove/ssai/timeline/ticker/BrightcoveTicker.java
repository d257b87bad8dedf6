/*
 * Polls the player's current position on the Android main looper every 20 ms and tells each
 * registered observer about forward movement as a (last, current) pair. Starting sets the baseline
 * position, cancels any queued poll and posts a runnable that reposts itself only while the
 * started flag is set. Stopping fires one final tick before cancelling; reset also zeroes the
 * position and drops all observers.
 */
package com.brightcove.ssai.timeline.ticker;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.display.VideoDisplayComponent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A {@link Ticker} instance that runs on the main message queue.
 */
class BrightcoveTicker implements Ticker {

    /** The interval in milliseconds between ticks. */
    private static final int POLL_INTERVAL_MS = 20;

    private long mCurrentPlayheadPositionMillis;
    private boolean mIsStarted;
    /**
     * A copy-on-write set lets an observer register or unregister from inside onTick without
     * breaking the loop over observers.
     */
    private final Set<TickerObserver> mTickerObservers = new CopyOnWriteArraySet<>();
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsStarted) {
                tick();
                mMainThreadHandler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    };
    private VideoDisplayComponent mVideoDisplayComponent;

    BrightcoveTicker(VideoDisplayComponent videoDisplayComponent) {
        mVideoDisplayComponent = videoDisplayComponent;
    }

    private void internalStop() {
        mIsStarted = false;
        mMainThreadHandler.removeCallbacks(mTickRunnable);
    }

    private void tickAndStop() {
        tick();
        internalStop();
    }

    @Override
    public void registerObserver(TickerObserver observer) {
        mTickerObservers.add(observer);
    }

    @Override
    public void reset() {
        internalStop();
        mCurrentPlayheadPositionMillis = 0L;
        mTickerObservers.clear();
    }

    @Override
    public void start(Position position) {
        switch (position) {
            case TICKER:
                start(mCurrentPlayheadPositionMillis);
                break;
            case PLAYER:
                start(mVideoDisplayComponent.getPlayerCurrentPosition());
                break;
        }
    }

    @Override
    public void stop() {
        tickAndStop();
    }

    @Override
    public void tick() {
        long newPosition = mVideoDisplayComponent.getPlayerCurrentPosition();
        // Only forward progress is reported: after a seek back from 5000 to 3000, or a negative
        // reading, no observer is called and the stored position stays at 5000.
        if (newPosition >= 0 && newPosition > mCurrentPlayheadPositionMillis) {
            final long lastPosition = mCurrentPlayheadPositionMillis;
            mCurrentPlayheadPositionMillis = newPosition;
            for (TickerObserver tickerObserver : mTickerObservers) {
                tickerObserver.onTick(lastPosition, mCurrentPlayheadPositionMillis);
            }
        }
    }

    @Override
    public void unregisterObserver(TickerObserver observer) {
        mTickerObservers.remove(observer);
    }

    @Override
    public void start(long position) {
        // Cancelling first keeps a restart from leaving an older queued poll running alongside the
        // new one.
        internalStop();
        mCurrentPlayheadPositionMillis = position;
        // The flag follows whether the post was queued, so a failed post leaves the ticker
        // stopped.
        mIsStarted = mMainThreadHandler.post(mTickRunnable);
    }
}
