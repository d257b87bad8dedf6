package com.brightcove.ssai.data.source;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.network.HttpService;
import com.brightcove.ssai.tracking.AsyncTaskResult;

import java.net.URI;

/**
 * A VMAP data source which retrieves a {@link VMAP} from HTTP/HTTPS.
 *
 */
public class VMAPHttpDataSource implements VMAPDataSource {
    private SSAICallback<VMAP> mVMAPCallback;

    @Override
    public void getVMAP(URI uri, SSAICallback<VMAP> callback) {
        // Each task keeps the callback set when it was created, so a second call made before the
        // first finishes leaves the first result to the first callback.
        mVMAPCallback = callback;
        GetVMAPTask task = new GetVMAPTask();
        task.execute(uri);
    }

    @SuppressLint("StaticFieldLeak")
    private class GetVMAPTask extends AsyncTask<URI, Void, AsyncTaskResult<VMAP, Exception>> {
        private final SSAICallback<VMAP> mCallback = mVMAPCallback;

        @Override
        protected AsyncTaskResult<VMAP, Exception> doInBackground(URI... uris) {
            VMAP vmap = null;
            URI uri = null;
            // With no URI or with more than one, nothing is fetched and the result carries neither
            // a VMAP nor an error.
            if (uris != null && uris.length == 1) {
                uri = uris[0];
            }
            Exception exception = null;
            if (uri != null) {
                HttpService httpService = new HttpService();

                try {
                    String vmapResponse = httpService.doGetRequest(uri);
                    vmap = new VMAP(vmapResponse);
                    vmap.parse();
                } catch (Exception e) {
                    exception = e;
                }
            }
            return AsyncTaskResult.create(vmap, exception);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<VMAP, Exception> result) {
            // This runs on the main thread. An error takes precedence over any VMAP already built.
            if (result.getError() != null) {
                mCallback.onError(result.getError());
            } else {
                mCallback.onSuccess(result.getResult());
            }
        }
    }
}
