package com.branelio.blsdk.BLNetworking;

import android.text.TextUtils;

import com.branelio.blsdk.BLCore.BLCore;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @brief Simple network interface for queuing JSON requests.
 */
public class BLNetworking {

    //region static members

    // default tag applied to queued requests
    public static final String TAG = BLNetworking.class.getSimpleName();

    // instance of the shared manager object
    private static BLNetworking sharedManager = new BLNetworking();

    //endregion static members

    //region private members

    // variables used for the connection.
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private BLNetworkingEventListener listener;

    //endregion private members

    //region public methods

    /**
     * @brief public method used to access the shared (singleton) manager object
     * @return instance of the shared manager object
     */
    public synchronized static  BLNetworking sharedManager() {

        return BLNetworking.sharedManager;
    }

    /**
     * @brief method used to add to the request queue
     * @param req request to be queued with the default tag
     * @param <T> response type of the request
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Any tag already set on req is replaced with TAG, so cancelPendingRequests(TAG) reaches
        // every request queued through this overload.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * @brief method used to cancel the queued requests with the given tag
     * @param tag tag of the requests to cancel
     */
    public void cancelPendingRequests(Object tag) {
        // Does nothing while no queue exists yet, so cancelling never creates a queue as a side
        // effect.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * @brief method used to get the request queue, creating it on first use
     * @return request queue
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Created on the first call from the application context held by BLCore and reused on
            // every later call.
            mRequestQueue = Volley.newRequestQueue(BLCore.sharedManager().retrieveApplicationContext().get());
        }

        return mRequestQueue;
    }

    /**
     * @brief method used to send a JSON request and report the result to the listener
     * @param url request URL
     * @param params request body parameters, may be null
     * @param listener listener notified with the response or error
     * @param requestMethod request method
     */
    public void makeRequest(String url, HashMap<String, Object> params, BLNetworkingEventListener listener, int requestMethod) {

        JsonObjectRequest jsonObjReq;
        // A non-null map is sent as the JSON body. With null params the body is null. Both paths
        // report to the listener the same way.
        if (params != null) {

            JSONObject requestBody = new JSONObject(params);
            jsonObjReq = new JsonObjectRequest(requestMethod, url, requestBody,
                    new MapRequestSuccessListener(listener), new MapRequestErrorListener(listener));
        } else {

            jsonObjReq = new JsonObjectRequest(requestMethod, url, null,
                    new PlainRequestSuccessListener(listener), new PlainRequestErrorListener(listener));
        }
        // Requests built here are always tagged "json_obj_req" rather than TAG, so
        // cancelPendingRequests must be given that string to cancel them.
        BLNetworking.sharedManager().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * @brief method used to add to the request queue with a tag
     * @param req request to be queued
     * @param tag tag of the request
     * @param <T> response type of the request
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    //endregion public methods

}
