/*
 * Wraps a BLCustomVastModel filled from a JSON string and fires tracking-pixel URLs as GET
 * requests through the shared networking manager. It registers itself as the listener for those
 * requests, and both callbacks are empty.
 */
package com.branelio.blsdk.Vast;

import com.android.volley.Request;
import com.branelio.blsdk.BLNetworking.BLNetworking;
import com.branelio.blsdk.BLNetworking.BLNetworkingEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLVast implements BLNetworkingEventListener {

    private BLCustomVastModel customVastModel;

    public BLVast() {
        customVastModel = new BLCustomVastModel();
    }

    public BLCustomVastModel getCustomVastModel() {
        return customVastModel;
    }

    /**
     * Sends one request per array entry in order. If reading an entry throws, the loop stops there
     * and the remaining entries are skipped.
     */
    public void sendTrackingPixel(JSONArray proxyTrackingPixel) {

        try {
            for (int i = 0; i < proxyTrackingPixel.length(); ++i) {
                String url = proxyTrackingPixel.getString(i);
                BLNetworking.sharedManager().makeRequest(url, null, this, Request.Method.GET);
            }
        } catch (Exception jsonException) {

        }

    }

    /**
     * If the string is not a JSON object, construction throws and the model keeps its previous
     * values.
     */
    public void setCustomVastModel(String data) {

        try {

            JSONObject jsonObject = new JSONObject(data);

            customVastModel.setCustomVastModel(jsonObject);


        } catch (Exception exception) {

        }

    }

    @Override
    public void BLNetworkingDidFinishResponse(String response) {

    }

    @Override
    public void BLNetworkingDidFailWithError(String reason) {

    }
}
