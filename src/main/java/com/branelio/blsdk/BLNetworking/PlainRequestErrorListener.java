package com.branelio.blsdk.BLNetworking;

import g1.p_2;
import g1.u_2;

public final class PlainRequestErrorListener implements p_2.a_2 {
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
    public final void onErrorResponse(u_2 error) {
        // The listener gets only error.toString(), so no other detail of the error object reaches
        // it. The listener must be non-null.
        listener.BLNetworkingDidFailWithError(error.toString());
    }

    //endregion
}
