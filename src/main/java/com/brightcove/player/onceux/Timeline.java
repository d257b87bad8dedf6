/*
 * Segment indices are the keys of both SparseArray maps and the argument of the per-index getters.
 * The remaining methods convert between an absolute playhead position and a segment index with a
 * position relative to that segment's start.
 */
package com.brightcove.player.onceux;

import android.util.SparseArray;

import java.util.List;

/**
 * A stitched stream as content and ad segments, with its timed triggers; positions in int ms.
 */
public interface Timeline {

    int getContentLength();

    int getPreRollLength();

    int getMidRollLength();

    int getPostRollLength();

    int getTotalLength();

    SparseArray<SegmentDescriptor> getSegmentMap();

    /**
     * Each index maps to a list, so several triggers can share one index.
     */
    SparseArray<List<Trigger>> getTriggerMap();

    int getAbsolutePlayheadPosition(int segmentIndex, int relativePlayheadPosition);

    int getContentSegmentIndex(int contentPosition);

    int getDuration(int segmentIndex);

    int getRelativePlayheadPosition(int absolutePlayheadPosition);

    int getSegmentIndex(int absolutePlayheadPosition);

    int getStartPosition(int segmentIndex);

    SegmentDescriptor.Type getType(int segmentIndex);
}
