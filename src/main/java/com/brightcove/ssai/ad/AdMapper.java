package com.brightcove.ssai.ad;

import com.brightcove.iab.vast.Impression;
import com.brightcove.iab.vast.InLine;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

/**
 * Map {@link com.brightcove.iab.vast.Ad} to {@link Ad}.
 */
class AdMapper implements Function2<com.brightcove.iab.vast.Ad, Long, Ad> {
    private final CreativeMapper mCreativeMapper;

    AdMapper(long payloadDuration) {
        // One CreativeMapper, tied to the payload length, is shared by every ad this instance
        // maps.
        mCreativeMapper = new CreativeMapper(payloadDuration);
    }

    /**
     * Only impressions whose text parses to a URI become IMPRESSION events; the rest are dropped.
     * At most one ERROR event is added, from the InLine error URI.
     */
    private Multimap<Ad.TrackingType, TrackingEvent> mapTrackingEvents(InLine inline) {
        List<Impression> impressions = inline.getImpressionList();
        Multimap<Ad.TrackingType, TrackingEvent> multimap = new Multimap<>();

        for (Impression entry: impressions) {
            if (entry.getTextAsUri() != null) {
                multimap.put(Ad.TrackingType.IMPRESSION,
                        TrackingEvent.create(
                                entry.getTextAsUri(),
                                entry));
            }
        }

        // InLine ad-specific tracking events.
        URI uri;

        if ((uri = inline.getErrorAsUri()) != null) {
            multimap.put(Ad.TrackingType.ERROR, TrackingEvent.create(uri, inline.getError()));
        }

        return multimap;
    }

    /**
     * @param rawValue A non-null {@code Ad} that will be mapped to a representation of type
     *                 {@code InLine} and {@code Long}. There can be
     *                 multiple {@link com.brightcove.iab.vast.Ad} value objects in a response.
     * @param startValue The absolute start position of the ad in milliseconds.
     * @return An instance of {@link Ad};
     * @throws InvalidVMAPException   Thrown when a VAST {@code Ad} type is not supported.
     */
    @Override
    public Ad apply(com.brightcove.iab.vast.Ad rawValue,
                    Long startValue) throws InvalidVMAPException {
        Ad mapped;

        // InLine is the only supported type.
        if (rawValue.getType() != com.brightcove.iab.vast.Ad.Type.IN_LINE) {
            throw new InvalidVMAPException("non-InLine adType is not supported");
        }

        // An IN_LINE ad is expected to carry a non-null InLine.
        InLine inLine = rawValue.getInLine();
        String id = rawValue.getId() != null ? rawValue.getId() : "";
        String adTitle = inLine.getAdTitle() != null ? inLine.getAdTitle() : "";

        // Ad object tracking events.
        Multimap<Ad.TrackingType, TrackingEvent> trackingMultimap = mapTrackingEvents(inLine);

        List<com.brightcove.iab.vast.Creative> creatives = inLine.getCreatives();
        // No creatives? Then an invalid {@code Ad}.
        if (creatives == null) {
            mapped = Ads.invalid();
        } else {
            // Map all creatives to a {@code Creatives}.
            Creative<com.brightcove.iab.vast.Creative> mappedCompositeCreative =
                    Creatives.create(startValue, creatives, mCreativeMapper);

            // Ads whose main creative is not linear become invalid, and the break mapper skips
            // them.
            if (mappedCompositeCreative.isLinear()) {
                mapped = Ads.create(
                        id,
                        adTitle,
                        mappedCompositeCreative,
                        trackingMultimap,
                        rawValue);
            } else {
                mapped = Ads.invalid();
            }
        }

        return mapped;
    }
}
