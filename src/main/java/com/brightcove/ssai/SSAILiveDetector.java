/*
 * Decides whether a video is an SSAI live stream: a video with no usable duration has its HLS
 * source selected, and that source's URL, with the query removed and lowercased, is matched
 * against the pattern.
 */
package com.brightcove.ssai;

import android.text.TextUtils;

import com.brightcove.player.controller.HlsSourceSelector;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.Objects;

import java.util.Locale;
import java.util.regex.Pattern;

class SSAILiveDetector {

    private static final Pattern PATTERN_SLS = Pattern.compile("^http(s?)://.*_ssai.\\.m3u8$");

    private static HlsSourceSelector mHlsSourceSelector = new HlsSourceSelector();

    static boolean isLive(Video video) {
        Objects.requireNonNull(video, "Video must not be null");
        boolean isLive = false;
        try {
            final boolean invalidDurationLong = video.getDurationLong() == -1L || video.getDurationLong() == 0L;
            final boolean invalidDuration = video.getDuration() == -1 || video.getDuration() == 0;
            // A "durationLong" property picks which duration field is checked; -1 or 0 counts as
            // missing.
            final boolean isMissing = video.getProperties().containsKey("durationLong") ? invalidDurationLong : invalidDuration;
            if (isMissing) {
                final Source source = mHlsSourceSelector.selectSource(video);
                isLive = isSSAISource(source);
            }
        } catch (NoSourceFoundException e) {
            // A video without an HLS source is reported as not live.
            e.printStackTrace();
        }
        return isLive;
    }

    static boolean isSSAISource(Source source) {
        Objects.requireNonNull(source, "Source must not be null");
        String url = source.getUrl().split("[?]")[0].toLowerCase(Locale.getDefault());
        return !TextUtils.isEmpty(url) && PATTERN_SLS.matcher(url).matches();
    }
}
