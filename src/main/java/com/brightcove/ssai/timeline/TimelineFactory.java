package com.brightcove.ssai.timeline;

import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.exception.InvalidVMAPException;

/**
 * Timeline factory which is responsible for creating a new {@link Timeline} instance
 */
public final class TimelineFactory {

    /**
     * Not instantiable; only the static create is used.
     */
    private TimelineFactory() {
    }

    /**
     * Creates a timeline instance given the ssai wrapper parameter
     * @param ssaiWrapper is used to build the timeline
     * @return the new timeline instance
     */
    public static Timeline create(SSAIWrapper ssaiWrapper) throws InvalidVMAPException {
        AbstractTimeline timeline;
        Timeline.Type timelineType = ssaiWrapper.getTimelineType();
        // DYNAMIC builds the live timeline. STATIC and any other value build a StaticTimeline,
        // which may throw InvalidVMAPException. A null type throws NullPointerException here.
        switch (timelineType) {
            case DYNAMIC:
                timeline = new DynamicTimeline(ssaiWrapper);
                break;
            case STATIC:
            default:
                timeline = new StaticTimeline(ssaiWrapper);
                break;
        }
        return timeline;
    }

}
