/*
 * The page calls PageInterface.send on a WebView thread, and send posts the work to the main
 * thread. There the handler is looked up by name, falling back to the default, and given a
 * PageResponse bound to the call's callback id. The handler answers through respond, which builds
 * a script call and posts evaluateJavascript back on the main thread. Handlers are added by name
 * before the page calls them, and the handler map is shared between the adding thread and the main
 * thread.
 */
package bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WebView whose page calls named native handlers with a string and gets an answer back.
 *
 * Page-side names:
 * - page to native: the object {@value #JAVASCRIPT_INTERFACE_NAME} (addJavascriptInterface); the page
 *   calls {@code BLBridgeNative.send(handlerName, data, callbackId)}. A handler name with no handler
 *   (or none) goes to the default handler. callbackId may be empty when the page wants no answer.
 * - the answer, native to page: {@code window.BLBridge.onResponse(callbackId, data)}, run with
 *   evaluateJavascript, both arguments strings.
 */
public class BLBridgeWebView extends WebView {

    public static final String JAVASCRIPT_INTERFACE_NAME = "BLBridgeNative";
    public static final String PAGE_RESPONSE_FUNCTION = "window.BLBridge.onResponse";

    private final boolean overrideKeyEvent;
    /**
     * A concurrent map lets addHandler run off the main thread while posted lookups read it.
     * Adding a name twice keeps the later handler.
     */
    private final Map<String, BLBridgeCommandHandler> handlers = new ConcurrentHashMap<>();
    /**
     * When this is null and no named handler matches, the call is dropped and the page gets no
     * answer.
     */
    private BLBridgeCommandHandler defaultHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param overrideKeyEvent true: the view keeps every key it is given, so none goes back to the app
     */
    public BLBridgeWebView(WeakReference<Context> context, boolean overrideKeyEvent) {
        super(context.get());
        this.overrideKeyEvent = overrideKeyEvent;
        // Keeps the page's navigations inside this view.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new PageInterface(), JAVASCRIPT_INTERFACE_NAME);
    }

    public void setDefaultHandler(BLBridgeCommandHandler handler) {
        defaultHandler = handler;
    }

    public void addHandler(String name, BLBridgeCommandHandler handler) {
        handlers.put(name, handler);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Super runs first so the page always sees the key; the flag only changes what the caller
        // is told.
        boolean handled = super.dispatchKeyEvent(event);
        return overrideKeyEvent || handled;
    }

    /**
     * The object the page calls; its calls arrive on a WebView thread and are handed to the main thread.
     */
    public class PageInterface {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null name skips the lookup, because ConcurrentHashMap throws on a null
                    // key.
                    BLBridgeCommandHandler handler = handlerName == null ? null : handlers.get(handlerName);
                    if (handler == null) {
                        handler = defaultHandler;
                    }
                    if (handler != null) {
                        handler.handler(data, new PageResponse(callbackId));
                    }
                }
            });
        }
    }

    private class PageResponse implements BLBridgeResponse {
        private final String callbackId;

        PageResponse(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void respond(String data) {
            if (callbackId == null || callbackId.isEmpty()) {
                return;
            }
            // JSONObject.quote escapes each value and wraps it in double quotes, and it turns null
            // data into an empty string literal. Callback id cb1 with data a"b gives
            // window.BLBridge.onResponse("cb1", "a\"b");.
            final String script = PAGE_RESPONSE_FUNCTION + "(" + JSONObject.quote(callbackId) + ", " + JSONObject.quote(data) + ");";
            // Posted because handlers may respond from any thread, and evaluateJavascript must run
            // on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }
}
