package bridge;

/**
 * A native handler that page JavaScript calls by name through BLBridgeWebView.
 */
public interface BLBridgeCommandHandler {
    /**
     * Runs on the main thread.
     *
     * @param data     the string the page sent
     * @param response answers the page's callback
     */
    void handler(String data, BLBridgeResponse response);
}
