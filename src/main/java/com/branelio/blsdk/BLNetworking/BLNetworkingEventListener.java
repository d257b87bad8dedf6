/*
 * A request ends in one of two calls: an error string or the response string.
 */
package com.branelio.blsdk.BLNetworking;

/**
 * Result of a BLNetworking request.
 */
public interface BLNetworkingEventListener {
    void BLNetworkingDidFailWithError(String error);
    void BLNetworkingDidFinishResponse(String response);
}
