/*
 * Builds a ticker from the given view's video display; the private constructor leaves only the
 * static call.
 */
package com.brightcove.ssai.timeline.ticker;

import com.brightcove.player.view.BaseVideoView;

/**
 * Makes the ticker that polls a video view's playhead.
 */
public class TickerFactory {

    private TickerFactory() {
    }

    public static Ticker createTicker(BaseVideoView baseVideoView) {
        return new BrightcoveTicker(baseVideoView.getVideoDisplay());
    }
}
