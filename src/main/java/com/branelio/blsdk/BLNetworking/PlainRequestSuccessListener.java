package com.branelio.blsdk.BLNetworking;

import com.android.volley.Response;

import org.json.JSONObject;

public final class PlainRequestSuccessListener implements Response.Listener<JSONObject> {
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
    public final void onResponse(JSONObject response) {
        // The listener must be non-null.
        listener.BLNetworkingDidFinishResponse(response.toString());
    }

    //endregion

}
