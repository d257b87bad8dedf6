/*
 * Adds nothing to ID3AdMetadataProcessor. The constructor hands it the parser and the three
 * listeners in the same order, so the pods, overlay config and tracking config it extracts go to
 * these objects.
 */
package internal.ssai.live.metadata;

import com.brightcove.ssai.live.ID3AdMetadataProcessor;
import com.brightcove.ssai.live.TimedAdPodListener;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.ui.AdOverlayConfigListener;

/**
 * Hands the ad pods, overlay and tracking configuration found in a live stream's timed metadata
 * to their listeners.
 */
public class TimedMetadataListener extends ID3AdMetadataProcessor {

    public TimedMetadataListener(MetadataParser metadataParser,
                                 TimedAdPodListener timedAdPodListener,
                                 AdOverlayConfigListener adOverlayConfigListener,
                                 TrackingConfigListener trackingConfigListener) {
        super(metadataParser, timedAdPodListener, adOverlayConfigListener, trackingConfigListener);
    }
}
