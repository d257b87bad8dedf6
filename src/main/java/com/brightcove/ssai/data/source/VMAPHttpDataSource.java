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
        // All tasks share this one field. A second call made before the first finishes sends both
        // results to the newer callback.
        mVMAPCallback = callback;
        GetVMAPTask task = new GetVMAPTask();
        task.execute(uri);
    }

    @SuppressLint("StaticFieldLeak")
    private class GetVMAPTask extends AsyncTask<URI, Void, AsyncTaskResult<VMAP, Exception>> {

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
                mVMAPCallback.onError(result.getError());
            } else {
                mVMAPCallback.onSuccess(result.getResult());
            }
        }
    }
}
