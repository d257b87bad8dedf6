/*
 * Listens for ID3 text frames and acts only on those whose value contains a VMAP element. The
 * whole frame value is parsed as a VMAP and mapped, at the frame's presentation time, into an ad
 * pod. A non-empty pod goes to the pod listener. When the VMAP carries player client options, it
 * then emits an overlay config and a tracking config. Any failure, whether in parsing, mapping or
 * a listener, is swallowed, so one bad frame never stops later ones.
 */
package com.brightcove.ssai.live;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.ssai.ClientOptions;
import com.brightcove.iab.ssai.Player;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.metadata.TextInformationFrame;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.tracking.TrackingConfig;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.ui.AdOverlayConfig;
import com.brightcove.ssai.ui.AdOverlayConfigListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Processes a {@link TextInformationFrame} and emits the following intermediate
 * events:
 *   - any SSAI {@link AdPod}s from the VMAP XML embedded in a {@link TextInformationFrame}
 *   - a {@link TrackingConfig} which specifies what tracking features to be enabled
 *   - an {@link AdOverlayConfig} for the ad overlay
 *
 */
public class ID3AdMetadataProcessor implements TextInformationFrameListener {

    private static final String TAG = ID3AdMetadataProcessor.class.getSimpleName();
    /**
     * DOTALL lets the wildcards cross line breaks, so a VMAP document spread over many lines still
     * matches.
     */
    private static final Pattern PATTERN_VMAP = Pattern.compile("<vmap:VMAP.*>(.*)</vmap:VMAP>", Pattern.DOTALL);

    private final TimedAdPodMapper mTimedAdPodMapper;
    private final TimedAdPodListener mTimedAdPodListener;
    private final AdOverlayConfigListener mAdOverlayConfigListener;
    private final TrackingConfigListener mTrackingConfigListener;
    private final AdOverlayConfigMapper mAdOverlayConfigMapper;


    /**
     * Each collaborator is checked at construction, so a null argument fails here rather than on
     * the first frame.
     */
    public ID3AdMetadataProcessor(TimedAdPodMapper timedAdPodMapper,
                           TimedAdPodListener timedAdPodListener,
                           AdOverlayConfigListener adOverlayConfigListener,
                           TrackingConfigListener trackingConfigListener) {
        this.mTimedAdPodMapper = Objects.requireNonNull(timedAdPodMapper, "TimedAdPodMapper must not be null");
        this.mTimedAdPodListener = Objects.requireNonNull(timedAdPodListener, "TimedAdPodListener must not be null");
        this.mAdOverlayConfigListener = Objects.requireNonNull(adOverlayConfigListener, "AdOverlayConfigListener must not be null");
        this.mTrackingConfigListener = Objects.requireNonNull(trackingConfigListener, "TrackingConfigListener must not be null");
        mAdOverlayConfigMapper = new AdOverlayConfigMapper();
    }

    @Override
    public void onTextInformationFrame(TextInformationFrame frame, long presentationTimeUs) {
        Matcher matcher = PATTERN_VMAP.matcher(frame.value);

        // find() searches anywhere in the value, so text before or after the VMAP element does not
        // prevent a match.
        boolean found = matcher.find();
        if (!found) {
            return;
        }

        try {
            // The full frame value is parsed, not just the text captured by the pattern.
            VMAP vmap = new VMAP(frame.value);
            vmap.parse();

            // The frame's presentation time becomes the position the mapper uses to place the pod.
            AdPod adPod = mTimedAdPodMapper.apply(vmap, presentationTimeUs);

            // Empty pods, such as the one returned for a negative position, are not reported.
            if(!adPod.isEmpty()) {
                mTimedAdPodListener.onTimedAdPodFound(adPod);
            }

            Extensions extensions = vmap.getExtensions();
            // Each link in the chain may be null, and a missing link skips both configs, while a
            // pod found above has already been reported.
            Player player = extensions == null? null : extensions.getPlayer();
            ClientOptions clientOptions = player == null? null : player.getClientOptions();

            if (clientOptions != null) {
                AdOverlayConfig adOverlayConfig = mAdOverlayConfigMapper.apply(clientOptions);
                mAdOverlayConfigListener.onAdOverlayConfigChanged(adOverlayConfig);

                // Timed tracking events are enabled exactly when the client options ask for
                // client-only tracking.
                TrackingConfig trackingConfig = new TrackingConfig.Builder()
                        .setTimedTrackingEventsEnabled(clientOptions.getClientOnlyTracking()).build();
                mTrackingConfigListener.onTrackingConfigChanged(trackingConfig);
            }
        } catch (Exception e) {
            // Metadata that cannot be processed is ignored.
        }
    }
}
