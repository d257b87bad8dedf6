/*
 * Implemented by BLBridgeWebView's PageResponse, one instance per page call.
 */
package bridge;

/**
 * The answer to one page call; respond passes data back to the page's callback.
 */
public interface BLBridgeResponse {
    void respond(String data);
}
