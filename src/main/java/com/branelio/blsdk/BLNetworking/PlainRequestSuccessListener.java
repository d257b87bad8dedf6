package com.branelio.blsdk.BLNetworking;

import com.android.volley.Response;

import org.json.JSONObject;

public final class PlainRequestSuccessListener implements Response.Listener {
    //region Public Member Variables

    public final BLNetworkingEventListener listener;

    //endregion

    //region Constructors

    public PlainRequestSuccessListener(BLNetworkingEventListener listener) {
        this.listener = listener;
    }

    //endregion

    //region Public Instance Methods

    @Override
    public final void onResponse(Object responseObject) {
        // The cast expects a JSONObject. Any other response type throws before the listener is
        // called. The listener must be non-null.
        JSONObject response = (JSONObject) responseObject;
        listener.BLNetworkingDidFinishResponse(response.toString());
    }

    //endregion

}
