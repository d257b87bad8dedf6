package com.brightcove.ssai.ad;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * API methods for VAST ads.
 */
public class Ads {
    /**
     * A single shared sentinel. Validity is decided by identity with this instance.
     */
    private static final Ad INVALID_AD = new InvalidAd();

    private Ads() {
    }

    /**
     * Build a {@link Ad} instance with required metadata.
     *
     * @param id A non-null ad id.
     * @param adTitle An optional ad title or empty string when none.
     * @param composite An instance of type {@code Creative}.
     * @param tracking A non-null collection of tracking events.
     * @param rawAd The original VAST ad object.
     * @param <T> The type of the original VAST ad object.
     * @param <T2> The type of the raw creative values.
     * @return An instance of {@link Ad};
     */
    public static <T, T2> Ad create(String id,
                                    String adTitle,
                                    Creative<? extends T2> composite,
                                    Multimap<Ad.TrackingType, TrackingEvent> tracking,
                                    T rawAd) {
        // The arguments are stored as given in a BaseAd; none is checked here.
        return new BaseAd<>(id, adTitle, composite, tracking, rawAd);
    }

    public static Ad invalid() {
        return INVALID_AD;
    }

    public static boolean isValid(Ad ad) {
        // Identity check only. A null ad is therefore reported as valid.
        return ad != INVALID_AD;
    }

    /**
     * The position, duration, id, title and raw-value getters throw UnsupportedOperationException.
     * An invalid ad must be filtered out with isValid before it is placed in a break. The other
     * getters return empty, zero, null, -1 or UNSUPPORTED.
     */
    private static final class InvalidAd implements Ad {
        @Override
        public long getAbsoluteEndPosition() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getAbsoluteStartPosition() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Category getCategory() {
            return Category.UNSUPPORTED;
        }

        @Override
        public int getCompanionCount() {
            return 0;
        }

        @Override
        public CreativeClicks getCreativeClicks() {
            return null;
        }

        @Override
        public List<TrackingEvent> getCreativeTrackingEvents(
                com.brightcove.ssai.ad.TrackingType trackingType,
                Type adType) {
            return Collections.emptyList();
        }

        @Override
        public long getDuration() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getId() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object getRawAd() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object getRawCompanion() {
            return null;
        }

        @Override
        public Object getRawCreative() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getSkipOffset() {
            return -1;
        }

        @Override
        public String getTitle() {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<TrackingEvent> getTrackingEvents(TrackingType type) {
            return Collections.emptyList();
        }

        @Override
        public boolean hasCompanions() {
            return false;
        }

        @Override
        public boolean isLinear() {
            return false;
        }
    }
}
