package com.brightcove.ssai.ui;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.Locale;

/**
 * Draws over the video, while an ad pod plays, the remaining time of the ad break, the number of
 * ads left and the remaining time of the current ad, each as the AdOverlayConfig allows.
 */
@ListensFor(events = {"progress"})
class AdOverlayHandler extends AbstractComponent {

    private final BaseVideoView mBaseVideoView;
    private final Timeline mTimeline;
    private final TextView mOverlayView;
    private AdOverlayConfig mAdOverlayConfig = new AdOverlayConfig.Builder().build();
    private AdPod mPlayingAdPod;

    AdOverlayHandler(BaseVideoView baseVideoView, Timeline timeline) {
        super(baseVideoView.getEventEmitter(), AdOverlayHandler.class);
        mBaseVideoView = baseVideoView;
        mTimeline = timeline;
        mOverlayView = new TextView(baseVideoView.getContext());
        addListener("progress", event -> update());
    }

    void onAdOverlayConfigChanged(AdOverlayConfig adOverlayConfig) {
        mAdOverlayConfig = adOverlayConfig;
        update();
    }

    void onAdPodStarted(AdPod adPod) {
        mPlayingAdPod = adPod;
        if (mOverlayView.getParent() == null) {
            mBaseVideoView.addView(mOverlayView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.START));
        }
        update();
    }

    void onAdPodEnded(AdPod adPod) {
        mPlayingAdPod = null;
        mBaseVideoView.removeView(mOverlayView);
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        onAdPodEnded(mPlayingAdPod);
    }

    private void update() {
        if (mPlayingAdPod == null) {
            return;
        }
        long position = mBaseVideoView.getVideoDisplay().getPlayerCurrentPosition();
        StringBuilder text = new StringBuilder();
        if (mAdOverlayConfig.isRemainingAdBreakDurationEnabled()) {
            text.append(String.format(Locale.US, "Ad break: %d s",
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
            text.append(text.length() > 0 ? "  " : "")
                    .append(String.format(Locale.US, "Ads left: %d", remainingAds));
        }
        Ad ad = mTimeline.getAdPodAt(position) == mPlayingAdPod ? mPlayingAdPod.getAdAt(position) : null;
        if (mAdOverlayConfig.isRemainingAdDurationEnabled() && ad != null) {
            text.append(text.length() > 0 ? "  " : "")
                    .append(String.format(Locale.US, "Ad: %d s",
                            seconds(ad.getAbsoluteEndPosition() - position)));
        }
        mOverlayView.setText(text);
    }

    private static long seconds(long millis) {
        return Math.max(0, (millis + 999) / 1000);
    }
}
