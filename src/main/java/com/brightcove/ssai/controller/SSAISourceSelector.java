/*
 * Chooses the playback source for an SSAI video. The collections are tried in a fixed order: DASH
 * first, then HLS with ext_x_version "5", then "4", then any HLS version. A source qualifies only
 * if its properties carry a "vmap" entry. Among qualifying sources, an https URL found after the
 * first match wins.
 */
package com.brightcove.ssai.controller;

import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.ErrorUtil;

import java.util.Map;

/**
 * A {@link SourceSelector} for the Brightcove SSAI SDK.
 *
 */
public class SSAISourceSelector implements SourceSelector {

    /**
     * Returns null for a null collection or when no source passes the filters. Otherwise it
     * returns the first qualifying source, unless a later qualifying source has an https URL,
     * which is taken instead and ends the scan.
     */
    private Source findSourceByType(SourceCollection sourceCollection, DeliveryType deliveryType, String extXVersion) {
        Source sourceToReturn = null;
        if (sourceCollection == null) {
            return null;
        }
        boolean checkExtXVersion = extXVersion != null;
        for (Source source : sourceCollection.getSources()) {
            Map<String, Object> properties = source.getProperties();
            // The version filter applies only to HLS with a non-null version. The property must
            // equal the given String, so a stored Integer 5 would not match "5".
            if (checkExtXVersion && deliveryType == DeliveryType.HLS) {
                Object xVersion = properties.get("ext_x_version");
                if (xVersion == null || !xVersion.equals(extXVersion)) {
                    continue;
                }
            }
            Object vmap = properties.get("vmap");
            if (vmap == null) {
                // We can only select sources which were defined server side in the SSAI schedule
                continue;
            }
            // The first qualifying source is kept as a fallback, so a match is returned even when
            // no https URL exists.
            if (sourceToReturn == null) {
                sourceToReturn = source;
                continue;
            }
            if (source.getUrl().startsWith("https")) {
                // Found one which is encrypted and hence we select it.
                sourceToReturn = source;
                break;
            }
        }
        return sourceToReturn;
    }


    /**
     * A null video throws IllegalArgumentException. A null or empty collection map, or no
     * qualifying source after every step, throws NoSourceFoundException.
     */
    @Override
    public Source selectSource (Video video) throws NoSourceFoundException {
        if (video == null) {
            throw new IllegalArgumentException(ErrorUtil.getMessage("videoRequired"));
        }
        Map<DeliveryType, SourceCollection> sourceCollectionMap = video.getSourceCollections();

        if(sourceCollectionMap == null || sourceCollectionMap.size() == 0)
        {
            throw new NoSourceFoundException();
        }
        // DASH is searched without a version filter, and HLS is searched only when DASH yields
        // nothing.
        DeliveryType deliveryType = DeliveryType.DASH;
        SourceCollection sourceCollection = sourceCollectionMap.get(deliveryType);
        Source sourceToReturn = findSourceByType(sourceCollection, deliveryType, null );
        if (sourceToReturn == null) {
            DeliveryType hlsDeliveryType = DeliveryType.HLS;
            sourceCollection = sourceCollectionMap.get(hlsDeliveryType);
            // The HLS collection may be null, in which case each of the three lookups returns null
            // and the exception below is thrown.
            sourceToReturn = findSourceByType(sourceCollection, hlsDeliveryType, "5" );
            if (sourceToReturn == null) {
                sourceToReturn = findSourceByType(sourceCollection, hlsDeliveryType, "4" );
            }
            if (sourceToReturn == null) {
                sourceToReturn = findSourceByType(sourceCollection, hlsDeliveryType, null );
            }
        }
        if( sourceToReturn == null ) {
            throw new NoSourceFoundException("No suitable source was found for playback.");
        } else {
            return sourceToReturn;
        }
    }
}
