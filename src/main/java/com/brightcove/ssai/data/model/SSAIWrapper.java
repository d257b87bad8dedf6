package com.brightcove.ssai.data.model;

import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.timeline.Timeline;

/**
 * A SSAIWrapper encapsulates the {@link Video} and any other
 * relevant SSAI based delivery metadata.
 * <p>
 * For example, In a static placement client side playback scenario for VOD content the
 * SSAIWrapper encapsulates the {@link Video} object along with the {@link VMAP} VOD delivery schedule
 * XML document.
 */
public class SSAIWrapper {
    private VMAP mVMAP;
    private Video mVideo;
    private Timeline.Type mType;

    /**
     * Instances come only from the two factories, so a dynamic timeline always has a null VMAP.
     */
    private SSAIWrapper(VMAP vmap, Video video, Timeline.Type type) {
        mVMAP = vmap;
        mVideo = video;
        mType = type;
    }

    /**
     * @param video the {@link Video}.
     * @return a SSAIWrapper with dynamic timeline.
     */
    public static SSAIWrapper createWithDynamicTimeline(Video video) {
        // Nothing is fetched or parsed here; getVMAP returns null for this wrapper.
        return new SSAIWrapper(null, video, Timeline.Type.DYNAMIC);
    }

    /**
     *
     * @param vmap the {@link VMAP} delivery schedule.
     * @param video the {@link Video}.
     * @return a SSAIWrapper with static timeline.
     */
    public static SSAIWrapper createWithStaticTimeline(VMAP vmap, Video video) {
        // The vmap is stored as given. It is not null-checked, even though the type is STATIC.
        return new SSAIWrapper(vmap, video, Timeline.Type.STATIC);
    }

    /**
     *
     * @return the {@link com.brightcove.ssai.timeline.Timeline.Type} of timeline the {@link SSAIWrapper}
     * encapsulates.
     */
    public Timeline.Type getTimelineType() {
        return mType;
    }

    /**
     *
     * @return the {@link VMAP} delivery schedule or null if the timeline type is not static.
     */
    public VMAP getVMAP() {
        return mVMAP;
    }

    /**
     *
     * @return the {@link Video}.
     */
    public Video getVideo() {
        return mVideo;
    }
}
