/*
 * Keeps one inflated overlay view inside the video view. It rewrites the overlay's ad_page text on
 * each player progress event and on each config change, but only while a pod is marked as playing.
 * onAdPodStarted and onAdPodEnded must bracket a pod, because they set mPlayingAdPod, which update
 * needs, and they toggle visibility. Positions come from the video display's current position in
 * milliseconds, and all enabled figures are joined into one string.
 */
package com.brightcove.ssai.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import au.com.lorririo.ctv.R;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

/**
 * Shows over the video, while an ad pod plays, the ad_overlay layout with the remaining time of the
 * ad break, the number of ads left and the remaining time of the current ad in ad_page, each as the
 * AdOverlayConfig allows. The layout is in the video view from the start, GONE outside a pod.
 */
@ListensFor(events = {"progress"})
class AdOverlayHandler extends AbstractComponent {

    private final BaseVideoView mBaseVideoView;
    private final Timeline mTimeline;
    private final View mOverlayView;
    private final TextView mAdPageView;
    // The default config has every element off, so the text stays empty until a config with some
    // flag set arrives.
    private AdOverlayConfig mAdOverlayConfig = new AdOverlayConfig.Builder().build();
    private AdPod mPlayingAdPod;

    AdOverlayHandler(BaseVideoView baseVideoView, Timeline timeline) {
        super(baseVideoView.getEventEmitter(), AdOverlayHandler.class);
        mBaseVideoView = baseVideoView;
        mTimeline = timeline;
        // Inflating against the video view gives the overlay that parent's layout params. With
        // attachToRoot false, inflate returns the overlay itself, so it can be kept and removed
        // later.
        mOverlayView = LayoutInflater.from(baseVideoView.getContext())
                .inflate(R.layout.ad_overlay, baseVideoView, false);
        mOverlayView.setVisibility(View.GONE);
        mAdPageView = mOverlayView.findViewById(R.id.ad_page);
        baseVideoView.addView(mOverlayView);
        addListener("progress", event -> update());
    }

    // Also refreshes at once, so a change shows without waiting for the next progress event;
    // outside a pod, update returns early.
    void onAdOverlayConfigChanged(AdOverlayConfig adOverlayConfig) {
        mAdOverlayConfig = adOverlayConfig;
        update();
    }

    void onAdPodStarted(AdPod adPod) {
        mPlayingAdPod = adPod;
        // A pod's first adStarted comes before this call: an overlay the app has made INVISIBLE
        // on it stays so.
        if (mOverlayView.getVisibility() == View.GONE) {
            mOverlayView.setVisibility(View.VISIBLE);
        }
        update();
    }

    void onAdPodEnded(AdPod adPod) {
        mPlayingAdPod = null;
        mOverlayView.setVisibility(View.GONE);
    }

    // Ends any pod first so the overlay is hidden and update does nothing, then detaches the
    // overlay from the video view.
    @Override
    public void removeListeners() {
        super.removeListeners();
        onAdPodEnded(mPlayingAdPod);
        mBaseVideoView.removeView(mOverlayView);
    }

    private void update() {
        if (mPlayingAdPod == null) {
            return;
        }
        long position = mBaseVideoView.getVideoDisplay().getPlayerCurrentPosition();
        StringBuilder text = new StringBuilder();
        if (mAdOverlayConfig.isRemainingAdBreakDurationEnabled()) {
            text.append(mBaseVideoView.getContext().getString(R.string.ad_break_remaining,
                    seconds(mPlayingAdPod.getAbsoluteEndPosition() - position)));
        }
        if (mAdOverlayConfig.isNumberOfRemainingAdsEnabled()) {
            int remainingAds = 0;
            for (AdBreak adBreak : mPlayingAdPod.getAdBreakList()) {
                for (Ad ad : adBreak.getAds()) {
                    if (ad.getAbsoluteEndPosition() > position) {
                        remainingAds++;
                    }
                }
            }
            // Counts every ad of every break whose end is past the playhead, including the one
            // playing. Example: ads ending at 10000, 25000 and 40000 ms with the playhead at 12000
            // give 2. Two spaces separate the parts only once some text exists.
            text.append(text.length() > 0 ? "  " : "")
                    .append(mBaseVideoView.getContext().getString(R.string.ads_remaining, remainingAds));
        }
        // The current ad is taken only when the timeline's pod at this position is the same object
        // as the playing pod. Once the playhead leaves that pod, the per-ad part is dropped.
        Ad ad = mTimeline.getAdPodAt(position) == mPlayingAdPod ? mPlayingAdPod.getAdAt(position) : null;
        if (mAdOverlayConfig.isRemainingAdDurationEnabled() && ad != null) {
            text.append(text.length() > 0 ? "  " : "")
                    .append(mBaseVideoView.getContext().getString(R.string.ad_remaining,
                            seconds(ad.getAbsoluteEndPosition() - position)));
        }
        mAdPageView.setText(text);
    }

    // Rounds up to whole seconds and clamps below at zero: 1000 gives 1, 1001 gives 2, and a
    // negative remainder such as -1500 gives 0.
    private static long seconds(long millis) {
        return Math.max(0, (millis + 999) / 1000);
    }
}
