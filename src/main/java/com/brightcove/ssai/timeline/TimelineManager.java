/*
 * Tracks playback on a timeline where ad pods sit among content, converting between absolute
 * stream positions and relative positions that leave out ads. Ticks from a ticker update the
 * absolute playhead, the relative position and duration, and the in-ad flag, and each change
 * between content and ad notifies the registered AdPodListeners. Seek requests come in through the
 * SeekListener as relative positions; the manager either plays an ad pod first or goes straight to
 * content, and emits seekTo events on the player's emitter. When an ad pod played because of a
 * seek ends, it jumps to the relative position that was requested. A paused seek that crosses a
 * pod is held until onPlay.
 */
package com.brightcove.ssai.timeline;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.player.PlaybackListener;
import com.brightcove.ssai.seek.LastAdSeekStrategy;
import com.brightcove.ssai.seek.NoAdSeekStrategy;
import com.brightcove.ssai.seek.SeekListener;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

@Emits(events = "seekTo")
@ListensFor(events = { "skipAd"})
public class TimelineManager extends AbstractComponent implements TickerObserver, PlaybackListener {

    // Sentinel for no position: skipAd events carrying it are ignored, and an absolute playhead
    // equal to it counts as 0 when a seek is checked.
    private final static long NON_STARTED_POSITION = -1L;
    private final BaseVideoView mBaseVideoView;
    private final Timeline mTimeline;
    private long mAbsolutePlayheadPositionMs;
    private long mPivoteStartPositionForSeeking; // Last ticked position, used as the lower bound when seeking while paused.
    private boolean mIsPlayingAd;
    // Set when a pod is played because of a seek, so onAdPodEnded then jumps to the requested
    // content position; a plain seek or that jump clears it.
    private boolean mResumeVideoAfterPlayAd = false;
    private long mCurrentRelativeDuration;
    private long mCurrentRelativePlayheadPosition;
    // Pod captured on entering an ad, so the end callback gets the same pod even though the
    // playhead has already left it.
    private AdPod mSavedAdPod;
    // Insertion-ordered, so listeners are called in registration order, and a listener added twice
    // is kept once because add returns false.
    private Set<AdPodListener> mAdPodListeners = new LinkedHashSet<>();
    // Relative target of the latest seek, used again when a seek-triggered pod ends and when
    // onPlay plays a held pod.
    private long mRelativePositionOnDetectedSeekEvent = 0L;
    // Pod that a paused seek crossed; it plays on the next onPlay, or is dropped if a later seek
    // lands before its relative start.
    private AdPod mAdPodCrossedBySeeking = null;

    private class SkipAdHandler implements EventListener {

        @Override
        public void processEvent(Event e) {
            long seekPosition;
            // Reads the long form when it is present, and otherwise the integer form.
            if (e.getProperties().containsKey("seekPositionLong")) {
                seekPosition = e.getLongProperty("seekPositionLong");
            } else {
                seekPosition = e.getIntegerProperty("seekPosition");
            }
            if (seekPosition != NON_STARTED_POSITION){
                // The event position is taken as absolute; the timeline gives the matching content
                // position, and both go out again as a seekTo event.
                jumpTo(seekPosition, mTimeline.getContentPlayheadPosition(seekPosition));
            }
        }
    }

    // *************************** Seek logic *****************************

    private SeekListener seekListener = new SeekListener() {

        @Override
        public void onSeekEnd() {
        }

        @Override
        public void onSeekTo(long relativePosition) {

            mRelativePositionOnDetectedSeekEvent = relativePosition;

            AdPod adPodOnDetectedSeekEvent;
            // With ads disabled no pod is chosen, so the seek always takes one of the content
            // branches.
            if (mBaseVideoView.getPlaybackController().isAdsDisabled()) {
                adPodOnDetectedSeekEvent = null;
            } else {
                adPodOnDetectedSeekEvent = getAdPodOnDetectedSeekEvent(relativePosition);
            }
            // Four cases, by play state and whether a pod was found: playing into a pod plays it
            // at once, paused into a pod seeks to the target and holds the pod for onPlay, and the
            // other two are plain seeks.
            if (mBaseVideoView.isPlaying() && adPodOnDetectedSeekEvent != null) {
                //play situation --> Adpod
                playAdPod(adPodOnDetectedSeekEvent.getAbsoluteStartPosition(), relativePosition);
            } else if (mBaseVideoView.isPlaying() && adPodOnDetectedSeekEvent == null) {
                //play situation --> content
                triggerSeekEvent(relativePosition);
                // A seek back to before the held pod's start means that pod is no longer crossed,
                // so it is dropped.
                if (mAdPodCrossedBySeeking != null
                        && relativePosition < mAdPodCrossedBySeeking.getRelativeStartPosition()) {
                    mAdPodCrossedBySeeking = null;
                }
            } else if (!mBaseVideoView.isPlaying() && adPodOnDetectedSeekEvent != null) {
                //pause situation --> Adpod
                mAdPodCrossedBySeeking = adPodOnDetectedSeekEvent;
                // Seeks to the target now; onPlay later jumps back to the held pod's start.
                triggerSeekEvent(relativePosition);
            } else if (!mBaseVideoView.isPlaying() && adPodOnDetectedSeekEvent == null) {
                //pause situation --> content
                triggerSeekEvent(relativePosition);
                if (mAdPodCrossedBySeeking != null
                        && relativePosition < mAdPodCrossedBySeeking.getRelativeStartPosition()) {
                    mAdPodCrossedBySeeking = null;
                }
            }
        }
    };

    public TimelineManager(BaseVideoView baseVideoView, Timeline timeline) {
        super(baseVideoView.getEventEmitter(), TimelineManager.class);
        mBaseVideoView = baseVideoView;
        mTimeline = timeline;

        addListener("skipAd", new SkipAdHandler());
    }

    public boolean addAdPodListener(AdPodListener adPodListener) {
        return mAdPodListeners.add(adPodListener);
    }

    public boolean removeAdPodListener(AdPodListener adPodListener) {
        return mAdPodListeners.remove(adPodListener);
    }

    public void removeAllAdPodListeners() {
        mAdPodListeners.clear();
    }

    public long getContentLength() {
        return mTimeline.getContentLength();
    }

    public long getCurrentAbsolutePlayheadPosition() {
        return mAbsolutePlayheadPositionMs;
    }

    public long getCurrentRelativeDuration() {
        return mCurrentRelativeDuration;
    }

    public long getCurrentRelativePlayheadPosition() {
        return mCurrentRelativePlayheadPosition;
    }

    // Resolves the ad at the absolute playhead by going from pod to break to ad, and returns null
    // if any level has nothing there.
    public Ad getPlayingAd() {
        AdPod adPod = getPlayingAdPod();
        if (adPod != null) {
            AdBreak adBreak = adPod.getAdBreakAt(mAbsolutePlayheadPositionMs);
            if (adBreak != null) {
                return adBreak.getAdAt(mAbsolutePlayheadPositionMs);
            }
        }
        return null;
    }

    public AdPod getPlayingAdPod() {
        return mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
    }

    public SeekListener getSeekListener() {
        return seekListener;
    }

    public Timeline getTimeline() {
        return mTimeline;
    }

    public long getTotalLength() {
        return mTimeline.getTotalLength();
    }

    public boolean isPlayingAd() {
        return mIsPlayingAd;
    }

    @Override
    public void onComplete(long millis) {
        // Ends an ad in progress when playback completes, which fires onAdPodEnded and may trigger
        // the resume seek.
        updateAdState(false);
    }

    @Override
    public void onPause(long millis) {
    }

    @Override
    public void onPlay(long millis) {
        // Plays the pod that a paused seek crossed; the seek's relative target is where content
        // resumes after the pod.
        if (mAdPodCrossedBySeeking != null) {
            playAdPod(mAdPodCrossedBySeeking.getAbsoluteStartPosition(), mRelativePositionOnDetectedSeekEvent);
        }
    }

    @Override
    public void onTick(long previousPosition, long position) {
        if (position > mTimeline.getTotalLength()) {
            return; // Ignore ticks beyond the end of the timeline.
        }
        mPivoteStartPositionForSeeking = position;
        mAbsolutePlayheadPositionMs = position;
        if (position > mTimeline.getTotalLength()) {
            mAbsolutePlayheadPositionMs = mTimeline.getTotalLength() - 1;
        }
        // updateAdState runs after the playhead is set, so any pod it captures is the one at the
        // new position.
        boolean isStreamInAdBreak = mTimeline.isPlayingAd(mAbsolutePlayheadPositionMs);
        updateAdState(isStreamInAdBreak);
        // Inside an ad the relative duration is the current pod's length, or 0 if the timeline has
        // no pod there; in content it is the full content length.
        long totalDuration = isStreamInAdBreak ? mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs) != null ? mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs).getDuration() : 0 : mTimeline.getContentLength();
        long progress = mTimeline.getRelativePlayheadPosition(mAbsolutePlayheadPositionMs);

        mCurrentRelativeDuration = totalDuration;
        mCurrentRelativePlayheadPosition = progress;
    }

    // Returns every playback field to its starting value and also drops all AdPodListeners, so
    // they must be added again after a reset.
    public void reset() {
        this.mAbsolutePlayheadPositionMs = 0;
        this.mPivoteStartPositionForSeeking = 0;
        this.mIsPlayingAd = false;
        this.mResumeVideoAfterPlayAd = false;
        this.mCurrentRelativeDuration = 0;
        this.mCurrentRelativePlayheadPosition = 0;
        this.mSavedAdPod = null;
        this.mRelativePositionOnDetectedSeekEvent = 0;
        this.mAdPodCrossedBySeeking = null;
        removeAllAdPodListeners();
    }

    private AdPod getAdPodOnDetectedSeekEvent(long relativeSeekPosition) {
        // Reaching the target position itself counts as backward, because the test uses <=; for
        // example, going from 10000 to 10000 is backward.
        long fromPosition = (mAbsolutePlayheadPositionMs == NON_STARTED_POSITION) ? 0 : mAbsolutePlayheadPositionMs;
        long toPosition = mTimeline.getAbsolutePlayheadPosition(relativeSeekPosition);
        boolean isBackwardSeeking = (toPosition <= fromPosition);

        // Playing forward, LastAdSeekStrategy searches from the playhead to the target. Paused, it
        // is used only when the last ticked position is not past the target, and for a backward
        // paused seek the search starts at that ticked position instead. Every other case,
        // including any backward seek while playing, uses NoAdSeekStrategy. The head of the
        // strategy's result, or null, is the pod to play.
        if (mBaseVideoView.isPlaying() && !isBackwardSeeking) {
            LastAdSeekStrategy strategy = new LastAdSeekStrategy();
            return strategy.selectAdPods(mTimeline, fromPosition, toPosition).poll();
        } else if (!mBaseVideoView.isPlaying() && !isBackwardSeeking) {
            if (mPivoteStartPositionForSeeking <= toPosition) {
                LastAdSeekStrategy strategy = new LastAdSeekStrategy();
                return strategy.selectAdPods(mTimeline, fromPosition, toPosition).poll();
            }
        } else if (!mBaseVideoView.isPlaying() && isBackwardSeeking) {
            if (mPivoteStartPositionForSeeking <= toPosition) {
                LastAdSeekStrategy strategy = new LastAdSeekStrategy();
                return strategy.selectAdPods(mTimeline, mPivoteStartPositionForSeeking, toPosition).poll();
            }
        }
        NoAdSeekStrategy strategy = new NoAdSeekStrategy();
        return strategy.selectAdPods(mTimeline, fromPosition, toPosition).poll();
    }

    private void jumpTo(long absolutePosition, long relativePosition) {
        Map<String, Object> properties = new HashMap<>();
        // Both int and long forms are sent; the int copies can only hold positions up to
        // Integer.MAX_VALUE milliseconds.
        properties.put("seekPosition", (int)absolutePosition);
        properties.put("seekPositionLong", absolutePosition);
        // The original keys carry the relative, ad-free position that was requested.
        properties.put("originalSeekPosition", (int)relativePosition);
        properties.put("originalSeekPositionLong", relativePosition);
        mBaseVideoView.getEventEmitter().emit("seekTo", properties);
    }

    // Listeners hear the end first. Then, if the pod was played because of a seek, a seekTo goes
    // to the requested content position, and the flag is cleared so this happens once.
    private void onAdPodEnded(AdPod adPod) {
        for (AdPodListener adPodListener : mAdPodListeners) {
            adPodListener.onAdPodEnded(adPod);
        }
        if (mResumeVideoAfterPlayAd) {
            long startPosition = mTimeline.getAbsolutePlayheadPosition(mRelativePositionOnDetectedSeekEvent);
            jumpTo(startPosition, mRelativePositionOnDetectedSeekEvent);
            mResumeVideoAfterPlayAd = false;
        }
    }

    private void onAdPodStarted(AdPod adPod) {
        for (AdPodListener adPodListener : mAdPodListeners) {
            adPodListener.onAdPodStarted(adPod);
        }
    }

    private void playAdPod(long adPodAbsoluteStartPosition, long relativeSeekPosition) {
        // Clearing the held pod keeps onPlay from playing it again; moving the playhead to the pod
        // start before the event makes getPlayingAdPod report that pod until the next tick.
        mAdPodCrossedBySeeking = null;
        mResumeVideoAfterPlayAd = true;
        mAbsolutePlayheadPositionMs = adPodAbsoluteStartPosition;
        jumpTo(adPodAbsoluteStartPosition, relativeSeekPosition);
    }

    private void triggerSeekEvent(long relativeSeekPosition) {
        // A plain seek cancels any pending jump that was to follow an ad.
        mResumeVideoAfterPlayAd = false;
        mAbsolutePlayheadPositionMs = mTimeline.getAbsolutePlayheadPosition(relativeSeekPosition);
        jumpTo(mAbsolutePlayheadPositionMs, relativeSeekPosition);
    }

    private void updateAdState(boolean playingAd) {
        // Only changes of state notify, so the ticks inside one pod give one start and one end;
        // the saved pod is null if the timeline has no pod at the playhead.
        if (mIsPlayingAd != playingAd) {
            mIsPlayingAd = playingAd;
            if (mIsPlayingAd) {
                // As soon as we reach an ad playback we look for the pod that started the ad pod.
                mSavedAdPod = mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
                onAdPodStarted(mSavedAdPod);
            } else {
                onAdPodEnded(mSavedAdPod);
                mSavedAdPod = null;
            }
        }
    }
}
