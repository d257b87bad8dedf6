package com.branelio.blsdk.BLNetworking;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class PlainRequestErrorListener implements Response.ErrorListener {
    //region Public Member Variables

    public final BLNetworkingEventListener listener;

    //endregion

    //region Constructors

    public PlainRequestErrorListener(BLNetworkingEventListener listener) {
        this.listener = listener;
    }

    //endregion

    //region Public Instance Methods

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The listener gets only error.toString(), so no other detail of the error object reaches
        // it. The listener must be non-null.
        listener.BLNetworkingDidFailWithError(error.toString());
    }

    //endregion
}
