/*
 * Receives a pod's start and end as two separate calls, each passing the pod.
 */
package com.brightcove.ssai.ad;

/**
 * Told when the playhead enters and leaves an ad pod.
 */
public interface AdPodListener {

    void onAdPodStarted(AdPod adPod);

    void onAdPodEnded(AdPod adPod);
}
