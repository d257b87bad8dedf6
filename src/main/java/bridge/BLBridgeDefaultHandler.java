/*
 * Registered through BLBridgeWebView.setDefaultHandler. Its empty answer is dropped when the call
 * carried no callback id.
 */
package bridge;

/**
 * Takes page calls whose handler name has no handler: it does nothing with the data and answers the
 * page's callback with an empty string, so the page is not left waiting.
 */
public class BLBridgeDefaultHandler implements BLBridgeCommandHandler {
    @Override
    public void handler(String data, BLBridgeResponse response) {
        response.respond("");
    }
}
