package com.brightcove.ssai.tracking;

import android.os.AsyncTask;

import com.brightcove.player.logging.Log;
import com.brightcove.player.network.HttpService;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.exception.TrackingException;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of the {@link TrackerDatasource} interface that fires tracking URIs to determined
 * locations.
 */
public class RemoteTrackerDatasource implements TrackerDatasource {

    private static final String TAG = "RemoteTrackerDatasource";

    private final HttpService mHttpService;

    private RemoteTrackerDatasource(HttpService httpService) {
        mHttpService = httpService;
    }

    /**
     * Creates a new {@link TrackerDatasource} implemented by this class.
     *
     * @param httpService
     * An {@link HttpService} instance used to hit the tracking URIs.
     * @return A {@link TrackerDatasource} instance.
     */
    public static TrackerDatasource create(HttpService httpService) {
        return new RemoteTrackerDatasource(httpService);
    }

    @Override
    public void track(List<TrackingEvent> events, SSAICallback<List<TrackingEvent>> callback) {
        // AsyncTask takes varargs, so the list is copied to an array. Changes to the list after
        // this call do not affect the request.
        new GetTrackingResource(mHttpService, callback).execute(events.toArray(new TrackingEvent[0]));
    }

    /**
     * An async task that fires the tracking URIs of the given tracking events and reports the
     * succeeded and failed events to the callback.
     */
    private static class GetTrackingResource extends AsyncTask<TrackingEvent, Void,
            AsyncTaskResult<List<TrackingEvent>, TrackingException>> {

        private final HttpService httpService;
        private final SSAICallback<List<TrackingEvent>> callback;

        private GetTrackingResource(HttpService httpService,
                                    SSAICallback<List<TrackingEvent>> callback) {
            this.httpService = httpService;
            this.callback = callback;
        }

        @Override
        protected AsyncTaskResult<List<TrackingEvent>, TrackingException> doInBackground(TrackingEvent... events) {
            final List<TrackingEvent> succeeded = new ArrayList<>();
            final List<TrackingEvent> failed = new ArrayList<>();
            // Each URI is requested on its own. One failure is logged and recorded but does not
            // stop the remaining events.
            for (TrackingEvent event : events) {
                try {
                    httpService.doGetRequest(event.getUri());
                    succeeded.add(event);
                } catch (Exception e) {
                    Log.e(TAG, "Error tracking uri: " + event.getUri(), e);
                    failed.add(event);
                }
            }
            // A TrackingException is always returned, even when nothing failed. onPostExecute
            // therefore checks hasFailedUris rather than null.
            return AsyncTaskResult.create(succeeded, new TrackingException(failed));
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<TrackingEvent>, TrackingException> result) {
            final TrackingException trackingException = result.getError();
            final List<TrackingEvent> succeededTracking = result.getResult();
            // Both callbacks can fire for one batch, with onError first. For example, three events
            // with one failure give onError with one event, then onSuccess with two. An empty
            // batch calls neither.
            if (trackingException != null && trackingException.hasFailedUris()) {
                callback.onError(trackingException);
            }
            if (succeededTracking != null && !succeededTracking.isEmpty()) {
                callback.onSuccess(succeededTracking);
            }
        }
    }
}
