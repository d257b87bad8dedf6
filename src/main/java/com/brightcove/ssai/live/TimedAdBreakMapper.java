/*
 * Converts one VMAP ad break into an SSAI ad break at a given start position. If the break carries
 * an ad source placeholder extension, it becomes a slate whose length is the placeholder duration
 * rounded to whole seconds. Otherwise the conversion is delegated to AdBreak.create with a mapper
 * built from the content length.
 */
package com.brightcove.ssai.live;

import com.brightcove.iab.common.Extension;
import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.ssai.AdSourcePlaceholder;
import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.ad.AdBreakMapper;
import com.brightcove.ssai.exception.InvalidVMAPException;

/**
 * Maps a {@link AdBreak} object to an {@link com.brightcove.ssai.ad.AdBreak} object.
 * <p>
 * An {@link AdBreak} carrying an {@link AdSourcePlaceholder} extension is mapped to a slate.
 */
class TimedAdBreakMapper implements Function2<AdBreak, Long, com.brightcove.ssai.ad.AdBreak> {

    /**
     * Milliseconds per second, used to round slate durations to whole seconds.
     */
    private static final long MILLISECONDS = 1000L;
    private final AdBreakMapper mAdBreakMapper;

    /**
     * @param contentLength the current content duration.
     */
    TimedAdBreakMapper(long contentLength) {
        mAdBreakMapper = new AdBreakMapper(contentLength, Long.MAX_VALUE);
    }

    private com.brightcove.ssai.ad.AdBreak createAdBreakWithAdSourcePlaceholder(AdSourcePlaceholder adSourcePlaceholder, long startPositionMs) {
        // Rounds to the nearest second, so 29600 ms gives 29.6, rounded to 30 and then 30000 ms,
        // while 15400 ms becomes 15000 ms.
        long slateDurationMs = Math.round(adSourcePlaceholder.getDurationMs() / (float) MILLISECONDS) * MILLISECONDS;
        long endPositionMs = startPositionMs + slateDurationMs;
        return com.brightcove.ssai.ad.AdBreak.createSlate(startPositionMs, endPositionMs);
    }

    /**
     * Returns the first extension's placeholder that is non-null, or null when the break has no
     * extensions or none carry one.
     */
    private AdSourcePlaceholder findAdSourcePlaceholder(AdBreak adBreak) {
        Extensions extensions = adBreak.getExtensions();
        AdSourcePlaceholder adSourcePlaceholder = null;
        if (extensions != null) {
            for (Extension extension : extensions.getExtensionList()) {
                if (extension.getAdSourcePlaceholder() != null) {
                    adSourcePlaceholder = extension.getAdSourcePlaceholder();
                    break;
                }
            }
        }
        return adSourcePlaceholder;
    }

    /**
     * The position is used unchanged as the slate start or as the start passed to AdBreak.create.
     */
    @Override
    public com.brightcove.ssai.ad.AdBreak apply(AdBreak adBreak, Long position) throws InvalidVMAPException {
        AdSourcePlaceholder adSourcePlaceholder = findAdSourcePlaceholder(adBreak);

        if (adSourcePlaceholder != null) {
            return createAdBreakWithAdSourcePlaceholder(adSourcePlaceholder, position);
        } else {
            return com.brightcove.ssai.ad.AdBreak.create(position, adBreak, mAdBreakMapper);
        }
    }
}
