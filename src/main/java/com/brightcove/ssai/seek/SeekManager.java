/*
 * Listens on the player event emitter for seekTo and didSeekTo and turns them into SeekListener
 * callbacks. A seekTo whose restore position is -1 has its default prevented and its propagation
 * stopped, and its target position goes to onSeekTo. Any other restore position is converted by
 * the Timeline into a relative position, which is written back onto the event as the original seek
 * position. Events that already carry an original position are left alone. didSeekTo calls
 * onSeekEnd on every registered listener.
 */
package com.brightcove.ssai.seek;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.timeline.Timeline;

import java.util.HashSet;
import java.util.Set;

@Emits(
        events = {
                "seekTo"
        }
)
@ListensFor(
        events = {
                "seekTo",
                "didSeekTo"
        }
)
public class SeekManager extends AbstractComponent {

    private class SeekHandler implements EventListener {

        private void handleSeekToEvent(Event seekEvent) {
            // An event that already holds either original-position key passes through unchanged,
            // so restoreSeek never writes to the same event twice.
            if (seekEvent.properties.containsKey("originalSeekPosition") ||
                    seekEvent.properties.containsKey("originalSeekPositionLong")) {
                return;
            }

            long restorePosition;
            // The long key wins when present; otherwise the integer key is read.
            if (seekEvent.properties.containsKey("restoreSeekPositionLong")) {
                restorePosition = seekEvent.getLongProperty("restoreSeekPositionLong");
            } else {
                restorePosition = seekEvent.getIntegerProperty("restoreSeekPosition");
            }

            // A value of -1 means there is no position to restore: the event is consumed here and
            // listeners only learn the seek target.
            if (restorePosition == -1) {
                seekEvent.preventDefault();
                seekEvent.stopPropagation();

                long seekPosition;
                if (seekEvent.properties.containsKey("seekPositionLong")) {
                    seekPosition = seekEvent.getLongProperty("seekPositionLong");
                } else {
                    seekPosition = seekEvent.getIntegerProperty("seekPosition");
                }

                triggerSeekStarted(SeekManager.this, seekPosition);
            } else {
                restoreSeekFromEvent(SeekManager.this, seekEvent, restorePosition);
            }
        }

        @Override
        public void processEvent(Event event) {
            switch (event.getType()) {
                case "didSeekTo":
                    triggerSeekEnded(SeekManager.this);
                    break;
                case "seekTo":
                    handleSeekToEvent(event);
                    break;
            }
        }

    }

    static void triggerSeekEnded(SeekManager seekManager) {
        seekManager.notifySeekEnded();
    }

    static void triggerSeekStarted(SeekManager seekManager, long position) {
        seekManager.notifySeekStarted(position);
    }

    static void restoreSeekFromEvent(SeekManager seekManager, Event event,
            long contentPosition) {
        seekManager.restoreSeek(event, contentPosition);
    }

    // A HashSet, so registering an equal listener twice keeps one entry and addSeekListener
    // returns false the second time.
    private Set<SeekListener> mSeekListeners = new HashSet<>();
    private Timeline mTimeline;

    public SeekManager(EventEmitter eventEmitter, Timeline timeline) {
        super(eventEmitter, SeekManager.class);
        mTimeline = timeline;

        SeekHandler seekHandler = new SeekHandler();
        addListener("seekTo", seekHandler);
        addListener("didSeekTo", seekHandler);
    }

    private void notifySeekEnded() {
        for (SeekListener seekListener : mSeekListeners) {
            seekListener.onSeekEnd();
        }
    }

    private void notifySeekStarted(final long position) {
        for (SeekListener seekListener : mSeekListeners) {
            seekListener.onSeekTo(position);
        }
    }

    private void restoreSeek(Event event, long contentPosition) {
        // With the timelines shown, a position inside an ad block becomes the offset into that ad,
        // and a position inside content becomes the content playhead position.
        long relativePosition = mTimeline.getRelativePlayheadPosition(contentPosition);
        event.properties.put("originalSeekPosition", relativePosition);
        // Both keys get the same value, and their presence is what makes handleSeekToEvent skip
        // this event if it arrives again.
        event.properties.put("originalSeekPositionLong", relativePosition);
    }

    public boolean addSeekListener(SeekListener seekListener) {
        return mSeekListeners.add(seekListener);
    }

    @Override
    public void removeListeners() {
        // Detaches the event handlers and then drops every registered SeekListener.
        super.removeListeners();
        removeAllSeekListeners();
    }

    public void removeAllSeekListeners() {
        mSeekListeners.clear();
    }

    public boolean removeSeekListener(SeekListener seekListener) {
        return mSeekListeners.remove(seekListener);
    }

}
