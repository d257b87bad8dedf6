/*
 * A package-private mapper that builds a new config on every call. Its argument is never read, so
 * any client options, null included, give the same result.
 */
package com.brightcove.ssai.live;

import com.brightcove.iab.ssai.ClientOptions;
import com.brightcove.ssai.ui.AdOverlayConfig;

/**
 * Maps a live stream's client options to the ad overlay configuration. The client options carry
 * no overlay flags, so every overlay element is enabled, as for on-demand streams.
 */
class AdOverlayConfigMapper {

    AdOverlayConfig apply(ClientOptions clientOptions) {
        return new AdOverlayConfig.Builder()
                .setRemainingAdBreakDurationEnabled(true)
                .setNumberOfRemainingAdsEnabled(true)
                .setRemainingAdDurationEnabled(true)
                .build();
    }
}
