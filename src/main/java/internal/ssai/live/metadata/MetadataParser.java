/*
 * Adds nothing to TimedAdPodMapper; its one constructor binds that mapper to the given timeline.
 */
package internal.ssai.live.metadata;

import com.brightcove.ssai.live.TimedAdPodMapper;
import com.brightcove.ssai.timeline.Timeline;

/**
 * Maps the VMAP carried in a live stream's timed metadata to an ad pod of the timeline.
 */
public class MetadataParser extends TimedAdPodMapper {

    public MetadataParser(Timeline timeline) {
        super(timeline);
    }
}
