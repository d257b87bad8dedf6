package com.brightcove.player.onceux.vmap;

import android.util.SparseArray;

import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.iab.vmap.AdSegment;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.onceux.OnceUxException;
import com.brightcove.player.onceux.OnceUxUtils;
import com.brightcove.player.onceux.SegmentDescriptor;
import com.brightcove.player.onceux.Timeline;
import com.brightcove.player.onceux.Trigger;
import com.brightcove.player.onceux.TriggerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The implementation of the {@link Timeline} interface.
 */
public class TimelineImpl implements Timeline {

    private static final String TAG = Timeline.class.getSimpleName();

    /**
     * Maps each ad break to its absolute timeline start. It is filled during setupSegmentMap and
     * passed to TriggerMapGenerator.
     */
    private Map<AdBreak, Integer> adBreakMap = new HashMap<AdBreak, Integer>();
    private int contentLength;
    private int midRollLength;
    private int postRollLength;
    private int preRollLength;
    /**
     * Keys are absolute timeline start positions, with ad time included. SparseArray keeps them
     * ascending, so index i is the segment index used by the public methods. Segments are
     * contiguous: each key equals the previous key plus the previous duration.
     */
    private SparseArray<SegmentDescriptor> segmentMap;
    private int totalLength;
    private SparseArray<List<Trigger>> triggerMap;

    @Override
    public int getContentLength() {
        return contentLength;
    }

    @Override
    public int getPreRollLength() {
        return preRollLength;
    }

    @Override
    public int getMidRollLength() {
        return midRollLength;
    }

    @Override
    public int getPostRollLength() {
        return postRollLength;
    }

    @Override
    public int getTotalLength() {
        return totalLength;
    }

    /**
     * Create a timeline from a given {@link VMAP} (i.e. Once) document.
     * 
     * @param streamUrl the URL associated with the stream
     * @param vmap the Once VMAP document
     * @throws OnceUxException
     */
    public TimelineImpl(final String streamUrl, final VMAP vmap) throws OnceUxException {
        List<AdBreak> adBreaks = vmap.getAdBreakList();
        // This must run before setupSegmentMap, because end-offset placement and post-roll
        // detection compare against contentLength.
        contentLength = getSSAIContentLength(vmap);
        setupSegmentMap(vmap);
        if (segmentMap.size() > 0) {
            // Either way triggerMap is non-null.
            triggerMap = new TriggerMapGenerator(vmap, segmentMap, adBreakMap).getTriggerMap();
        } else {
            triggerMap = new SparseArray<List<Trigger>>();
        }
        String.format("Timeline for URL %s:", streamUrl);
        String.format("  content uri: %s\n", OnceUxUtils.getContentUri(vmap));
        String.format("  content length: %d\n", contentLength);
        String.format("  pre-roll length: %d\n", preRollLength);
        String.format("  mid-roll length: %s\n", midRollLength);
        String.format("  post-roll length: %s\n", postRollLength);
        String.format("  total video length: %s\n", totalLength);
        String.format("  segment map:%s", OnceUxUtils.getSegmentMapAsString(segmentMap));
        String.format("  trigger map:%s", OnceUxUtils.getTriggerMapAsString(triggerMap));
    }

    @Override
    public SparseArray<SegmentDescriptor> getSegmentMap() {
        return segmentMap;
    }

    @Override
    public SparseArray<List<Trigger>> getTriggerMap() {
        return triggerMap;
    }

    @Override
    public int getAbsolutePlayheadPosition(int segmentIndex, int relativePlayheadPosition) {
        if (isValidRelativePlayheadPosition(segmentIndex, relativePlayheadPosition)) {
            // get the segment total offset and then add it to the relativePlayheadPosition 
            int contentPosition = segmentMap.keyAt(segmentIndex);
            return  relativePlayheadPosition + contentPosition;
        } else {
            return -1;
        }
    }

    @Override
    public int getContentSegmentIndex(int absolutePlayheadPosition) {
        if (absolutePlayheadPosition >= 0) {
            // The position is in content time. Only content durations are summed, while ad
            // segments still advance the index. With a 30000 pre-roll (index 0), 60000 content
            // (1), a mid-roll (2) and 40000 content (3), position 70000 returns 3. A position past
            // all content returns -1.
            int segmentCount = 0;
            int segmentSize = segmentMap.size();
            int totalPlayheadPosition = 0;
            for (int i = 0; i < segmentSize; i++) {
                SegmentDescriptor segmentDescriptor = segmentMap.valueAt(i);
                if (segmentDescriptor.getType() == SegmentDescriptor.Type.CONTENT) {
                    totalPlayheadPosition += segmentDescriptor.getDuration();
                    if (absolutePlayheadPosition < totalPlayheadPosition) {
                        // we found the content segment index  
                        return segmentCount;
                    }
                }
                segmentCount++;
            }
        }
        return -1;
    }

    @Override
    public int getDuration(int segmentIndex) {
        if (isValidSegmentIndex(segmentIndex)) {
            // Keys are unique, so this returns the same descriptor as valueAt(segmentIndex).
            return segmentMap.get(segmentMap.keyAt(segmentIndex)).getDuration();
        } else {
            return -1;
        }
    }

    @Override
    public int getRelativePlayheadPosition(int absolutePlayheadPosition) {
        // Subtracts the durations of all ad segments before the containing segment. With a 30000
        // pre-roll, absolute 45000 gives 15000. Inside an ad, only earlier ads are subtracted.
        if (isValidAbsolutePlayheadPosition(absolutePlayheadPosition)) {
            int relativePlayheadPosition = absolutePlayheadPosition;
            int segmentIndex = getSegmentIndex(absolutePlayheadPosition);
            for (int i = 0; i < segmentIndex; i++) {
                int contentPosition = segmentMap.keyAt(i);
                if (getType(i) == SegmentDescriptor.Type.AD) {
                    relativePlayheadPosition -= segmentMap.valueAt(i).getDuration();
                }
            }
            return relativePlayheadPosition;
        } else {
            return -1;
        }
    }

    @Override
    public int getSegmentIndex(int absolutePlayheadPosition) {
        if (isValidAbsolutePlayheadPosition(absolutePlayheadPosition)) {
            int segmentSize = segmentMap.size();
            for (int i = 0; i < segmentSize; i++) {
                int startPosition = segmentMap.keyAt(i);
                int endPosition = startPosition + segmentMap.get(startPosition).getDuration();
                // Segments are sorted and contiguous, so the first segment whose exclusive end
                // passes the position contains it.
                if (endPosition > absolutePlayheadPosition) {
                    return i;
                }
            }
        }
        
        return -1;
    }

    @Override
    public int getStartPosition(int segmentIndex) {
        if (isValidSegmentIndex(segmentIndex)) {
            return segmentMap.keyAt(segmentIndex);
        } else {
            return -1;
        }
    }

    @Override
    public SegmentDescriptor.Type getType(int segmentIndex) {
        int startPosition = -1;
        // Indexes at or past the end return null. A -1 start cannot come from the map, because
        // every key is at least 0.
        if (segmentIndex < segmentMap.size()) {
            startPosition = segmentMap.keyAt(segmentIndex);
        }
        if (startPosition != -1) {
            return segmentMap.get(startPosition).getType();
        } else {
            return null;
        }
    }

    /**
     * Determine if a trigger exists in triggerMap with the given position and type.
     * 
     * @param triggers the triggers to search
     * @param position the position of the trigger to verify
     * @param type the type of the trigger to verify
     * @return whether a trigger exists with the position and type
     */
    private boolean containsTrigger(SparseArray<List<Trigger>> triggers, int position, TriggerType type) {
        List<Trigger> triggersForPosition = triggers.get(position);
        boolean trigger = false;
        if (triggersForPosition != null) {
            Iterator<Trigger> i = triggersForPosition.iterator();
            do {
                if (i.hasNext()) {
                    Trigger candidate = i.next();
                    // Types are compared by constant name. The loop stops at the first match.
                    if (type.name().equals(candidate.getType().name())) {
                        trigger = true;
                    }
                } else {
                    break;
                }
            } while (!trigger);
        }
        return trigger;
    }

    /**
     * Return the total time of the ad segment in milliseconds.
     * 
     * @param adBreaks the list of ad breaks for the ad segment
     * @return the total time of the ad segment (ms)
     */
    private int getAdSegmentLength(List<AdBreak> adBreaks) {
        int adLength = 0;
        for (AdBreak adBreak : adBreaks) {
            adLength += adBreak.getDuration();
        }
        return adLength;
    }

    /**
     * Return the ad breaks grouped by their start position.
     * 
     * @param vmapAdBreakList the incoming list of ad breaks
     * @return the ad breaks keyed by start position
     */
    private SparseArray<List<AdBreak>> getAdSegmentMap(List<AdBreak> vmapAdBreakList) {
        List<AdBreak> adBreakingList = null;
        SparseArray<List<AdBreak>> adSegmentMap = new SparseArray<List<AdBreak>>();
        int adBreakLength = 0;
        for (AdBreak vmapAdBreak : vmapAdBreakList) {
            // Breaks with the same start position share one list in VMAP order. SparseArray sorts
            // the groups by start, whatever the VMAP order.
            int adBreakStartPosition = vmapAdBreak.getTimeOffsetAsPosition();
            adBreakLength = vmapAdBreak.getDuration();
            // Make sure each ad break has a valid start time and a positive length.
            if (adBreakStartPosition >= 0 && adBreakStartPosition < Integer.MAX_VALUE && adBreakLength > 0) {
                // an ad break at the end offset is placed at the last content position
                if (adBreakStartPosition == 2147483646) {
                    adBreakStartPosition = contentLength;
                }
                if (adBreakStartPosition != -1) {
                    // The resolved position is written back into the VMAP's break, so later reads
                    // (the time offset in setupSegmentMap) see contentLength for end-offset
                    // breaks.
                    vmapAdBreak.setTimeOffsetAsPosition(adBreakStartPosition);
                    // This only reads with a default. The put below is what stores a new list.
                    adBreakingList = adSegmentMap.get(adBreakStartPosition, new ArrayList<AdBreak>());
                    adBreakingList.add(vmapAdBreak);
                    adSegmentMap.put(adBreakStartPosition, adBreakingList);
                }
            } else {
                String.format("Invalid ad break detected with raw time offset (%s), time offset position " +
                                "(%d) and duration: %d.", vmapAdBreak.getTimeOffset(), adBreakStartPosition,
                                adBreakLength);
            }
        }
        return adSegmentMap;
    }

    /**
     * Return the SSAI content length for the incoming Once {@link VMAP} document.
     * 
     * @param vmap the Once VMAP document
     * @return the content length
     * @throws OnceUxException if the content length does not exist or is invalid
     */
    private int getSSAIContentLength(final VMAP vmap) throws OnceUxException {
        int contentLength = -1;
        String failureReason = null;
        Exception exception = null;
        
        if (vmap.getExtensions() != null && vmap.getExtensions().getBrightcoveSSAI() != null) {
            // The reason is set before the parse, so an exception thrown there keeps this message
            // and becomes the cause.
            failureReason = "Invalid Once/VMAP document: invalid content length detected (not a mumber).";
            try {
                contentLength = vmap.getExtensions().getBrightcoveSSAI().getContentlengthAsPosition();
                if (contentLength <= 0) {
                    failureReason = 
                            "Invalid Once/VMAP document: content length must be non-zero and positive.";
                } else {
                    // we have success
                    failureReason = null;
                }
            } catch (Exception e) {
                exception = e;
            }
        } else {
            failureReason = "Invalid Once/VMAP document: no content length is available!  Aborting.";
        }
        
        // we have a failure
        if (failureReason != null && exception == null) {
            throw new OnceUxException(failureReason);
        } else if (failureReason != null && exception != null) {
            throw new OnceUxException(failureReason, exception);
        }
        // Only a positive length gets this far. Missing extensions, parse failures and values of 0
        // or less all throw.
        return contentLength;
    }

    /**
     * Determine if the given absolute playhead position is valid.
     * 
     * @param absolutePlayheadPosition the absolute playhead position to check
     * @return whether the absolute playhead position is valid
     */
    private boolean isValidAbsolutePlayheadPosition(int absolutePlayheadPosition) {
        // The valid range is [0, sum of all segment durations), with ads included. The sum is
        // recomputed on every call.
        int segmentSize = segmentMap.size();
        int contentLength = 0;
        if (segmentSize > 0) {
            for (int i = 0; i < segmentSize; i++) {
                int startPosition = segmentMap.keyAt(i);
                contentLength += segmentMap.get(startPosition).getDuration();
            }
        }
        return absolutePlayheadPosition >= 0 && absolutePlayheadPosition < contentLength;
    }

    /**
     * Determine if the given segment index is within the bounds of the segment size.
     * 
     * @param segmentIndex the segment index to check
     * @return whether the segment index is valid
     */
    private boolean isValidSegmentIndex(int segmentIndex) {
        return segmentIndex >= 0 && segmentIndex < segmentMap.size();
    }

    /**
     * Determine if the given relative playhead position is valid.
     * 
     * @param segmentIndex the segment index to check
     * @param relativePlayheadPosition the relative playhead position to check
     * @return whether the relative playhead position is valid
     */
    private boolean isValidRelativePlayheadPosition(int segmentIndex, int relativePlayheadPosition) {
        boolean valid = false;
        if (isValidSegmentIndex(segmentIndex)) {
            if (relativePlayheadPosition >= 0) {
                int segmentLast = segmentMap.size() - 1;
                int lastContentPoint = segmentMap.keyAt(segmentLast);
                // make sure the playhead position is gte 0 and less than the last
                // segment's absolute end point
                if (relativePlayheadPosition < lastContentPoint + segmentMap.get(lastContentPoint).getDuration()) {
                    // make sure, for content segment we're less than the content length
                    // and for ad segments, we're less than the duration of the ad segment
                    int segmentStartPoint = segmentMap.keyAt(segmentIndex);
                    // An ad segment limits the position to its own duration. A content segment
                    // limits it to the whole content length, not to the segment's duration.
                    if (relativePlayheadPosition <
                            (segmentMap.get(segmentStartPoint).getType() == SegmentDescriptor.Type.AD ?
                            segmentMap.get(segmentStartPoint).getDuration() : contentLength)) {
                        valid = true;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Record the timeline start position of each ad break in the incoming list.
     * 
     * @param adBreaks the list of ad breaks 
     * @param segmentTimelineStartPosition the timeline start position of the ad segment
     */
    private void processAdBreakList(List<AdBreak> adBreaks, int segmentTimelineStartPosition) {
        // Breaks in one group play back to back. A group at 60000 with breaks of 15000 and 30000
        // records starts of 60000 and 75000.
        int startPositionInSegment = 0;
        for (AdBreak adBreak : adBreaks) {
            adBreakMap.put(adBreak, segmentTimelineStartPosition + startPositionInSegment);
            startPositionInSegment += adBreak.getDuration();
        }
    }

    /**
     * Set up the pre-roll, mid-roll, and post-roll lengths based on the 
     * incoming <code>adSegmentMap</code>.
     * 
     * @param adSegmentMap the ad segment map to process to determine the roll lengths
     */
    private void processAdRollLengths(SparseArray<List<AdBreak>> adSegmentMap) {
        // A pre-roll counts only if the first group starts at 0, and a post-roll only if the last
        // group starts at contentLength. Everything else is mid-roll. For content 600000 with ads
        // of 30000 at 0, 60000 at 300000 and 15000 at the end: total 705000, mid-roll 60000.
        int maxAdIndex = adSegmentMap.size() - 1;
        
        // calculate the pre-roll length (based on the starting position of the first ad segment)
        preRollLength = maxAdIndex != -1 && adSegmentMap.keyAt(0) == 0 ? getAdSegmentLength(adSegmentMap.valueAt(0)) : 0;
        
        // calculate the post-roll length (based on the starting position of the final ad segment)
        postRollLength = maxAdIndex != -1 && (adSegmentMap.keyAt(maxAdIndex)) == contentLength ?
                getAdSegmentLength(adSegmentMap.valueAt(maxAdIndex)) : 0;
    
        totalLength = contentLength;
        // compute the total length of all ad segments
        for (int i = 0; i < adSegmentMap.size(); i++) {
            totalLength += getAdSegmentLength(adSegmentMap.valueAt(i));
        }
        
        // the mid-roll length is the remainder of the ad length
        midRollLength = totalLength - contentLength - preRollLength - postRollLength;
    }

    /**
     * Setup the segment map which contains segment descriptors keyed by the
     * start in the timeline of each segment (be it content or an ad segment).
     */
    private void setupSegmentMap(final VMAP vmap) {
        // Roll lengths must be set before the preRollLength check below.
        SparseArray<List<AdBreak>> adSegmentMap = getAdSegmentMap(vmap.getAdBreakList());
        processAdRollLengths(adSegmentMap);
        
        segmentMap = new SparseArray<SegmentDescriptor>();
        /**
         * set up the segment map by pulling in the segments (started with their absolute/content offset
         * as described in the VMAP) of the incoming ad segment map which is described by the incoming
         * VMAP
         */ 
        int adBreakOffset = 0;
        for (int i = 0; i < adSegmentMap.size(); i++) {
            int adSegmentContentPoint = adSegmentMap.keyAt(i);
            // Ad groups push later segments back. The start is the content offset plus all earlier
            // ad time, so a 30000 pre-roll moves an ad at content 300000 to 330000.
            int segmentStartPosition = adSegmentContentPoint + adBreakOffset;
            List<AdBreak> adBreaks = adSegmentMap.valueAt(i);
            int timeOffsetAsPosition = -1;
            if (adBreaks.size() > 0) {
                timeOffsetAsPosition = adBreaks.get(0).getTimeOffsetAsPosition();
            }
            processAdBreakList(adBreaks, segmentStartPosition);
            int adSegmentLength = getAdSegmentLength(adBreaks);
            AdSegment adSegment = new AdSegment(new OnceUxAdSegmentImpl(adBreaks));
            segmentMap.put(segmentStartPosition, new SegmentDescriptor(SegmentDescriptor.Type.AD, timeOffsetAsPosition, 
                            adSegmentLength, adSegment));
            adBreakOffset += adSegmentLength;
            // No content segment follows an ad group at contentLength, because that group is the
            // post-roll. Otherwise content runs to the next group's content offset or to
            // contentLength: ads at 0 and 300000 with content 600000 give content lengths 300000
            // and 300000.
            if (adSegmentContentPoint != contentLength) {
                int contentSegmentStartPosition = segmentStartPosition + adSegmentLength;
                segmentMap.put(contentSegmentStartPosition, new SegmentDescriptor(SegmentDescriptor.Type.CONTENT, 
                                timeOffsetAsPosition, // reuse the time offset of the preceding ad segment
                                (adSegmentMap.size() > i + 1 ? adSegmentMap.keyAt(i + 1) : contentLength)
                                - adSegmentContentPoint));
            }
        }
        
        // The loop adds content only after an ad group, so without a pre-roll the content from 0
        // is added here. The first key is the first ad segment's start, which equals its content
        // offset because no ads precede it.
        if (preRollLength == 0) {
            // the leading content segment runs up to the first mapped segment, or the whole content if there is none
            int lastKey = segmentMap.size() > 0 ? segmentMap.keyAt(0) : contentLength;
            segmentMap.put(0, new SegmentDescriptor(SegmentDescriptor.Type.CONTENT, 0, lastKey));
        }
    }
}
