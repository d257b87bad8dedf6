package com.brightcove.ssai.ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Video clicks for an ad. Clicks can exist for both linear and non-linear ads. From the DTD:
 *
 * The <VideoClicks> element is used to present one or more videos associated with a creative, and to provide clickthrough or clicktracking URLs associated with the element.
 * The <ClickThrough> element identifies the URL to open if the user clicks on the ad during playback. VAST 3.0 also allows for clicktracking URLs to be provided via the <ClickTracking> element. Multiple <ClickTracking> elements may be provided and should all be tracked in the event of a click. VAST does not provide guidelines for opening clickthrough URLs; this is left at the discretion of the player (video VPAID, etc.) being used. The <ClickThrough> element is optional, however a clicktracking URL may still be useful when the destination for the clickthrough URL is known to the ad server and not the video player.
 * The <CustomClick> element is used to provide additional URLs associated with a selectable element of the ad. Multiple occurances of <CustomClick> may be provided. <CustomClick> elements may point to an application identifier or another resource, and the handling of these entries is unspecified in VAST and left to the player.
 *
 */
public class CreativeClicks {
    private final Ad.Type mAdType;
    private final Click mClickThrough;
    private final List<Click> mClickTrackingList;
    private final List<Click> mCustomClickList;

    private CreativeClicks(Ad.Type adType,
                           Click clickThrough,
                           List<Click> clickTracking,
                           List<Click> customClick) {
        mAdType = adType;
        mClickThrough = clickThrough;
        // Copies both lists, so later changes by the caller are not seen. A null list makes
        // ArrayList throw NullPointerException.
        mClickTrackingList = new ArrayList<>(clickTracking);
        mCustomClickList = new ArrayList<>(customClick);
    }

    static CreativeClicks createCompanionClicks(Click clickThrough,
                                                List<Click> clickTracking) {
        // Companion clicks never carry custom clicks and are typed COMPANION.
        return new CreativeClicks(Ad.Type.COMPANION, clickThrough, clickTracking, Collections.<Click>emptyList());
    }

    static CreativeClicks createVideoClicks(Click clickThrough,
                                            List<Click> clickTracking,
                                            List<Click> customClick) {
        // Video clicks are always typed LINEAR.
        return new CreativeClicks(Ad.Type.LINEAR, clickThrough, clickTracking, customClick);
    }

    public Ad.Type getAdType() {
        return mAdType;
    }

    public Click getClickThrough() {
        return mClickThrough;
    }

    public List<Click> getClickTrackingList() {
        // A read-only view of the internal copy; modifying it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(mClickTrackingList);
    }

    public List<Click> getCustomClickList() {
        // A read-only view of the internal copy. It is always empty for companion clicks.
        return Collections.unmodifiableList(mCustomClickList);
    }
}
