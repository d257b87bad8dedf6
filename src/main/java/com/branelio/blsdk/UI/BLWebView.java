/*
 * Keeps a singleton list of JavaScript bridge web views that show ads in a host layout, and treats
 * the first element as the current ad. loadWebView builds a hidden view, appends it, starts a
 * fifteen-second timeout and routes the page's bridge commands to processCommand. processCommand
 * parses each JSON map, updates the core ad state, changes the first view's visibility and calls
 * the listener. onWebViewRelease removes and destroys that first view and cancels the timeout.
 * setContextView must come before loading, the listener must be set before the page sends
 * commands, and views are only attached once a host group is set.
 */
package com.branelio.blsdk.UI;

import bridge.BLBridgeCommandHandler;
import bridge.BLBridgeDefaultHandler;
import bridge.BLBridgeResponse;
import bridge.BLBridgeWebView;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import com.branelio.blsdk.BLAnalytics.BLAnalyticNames;
import com.branelio.blsdk.BLAnalytics.BLNotification;
import com.branelio.blsdk.BLAnalytics.BLNotificationCenter;
import com.branelio.blsdk.BLConfig.BLConfig;
import com.branelio.blsdk.BLCore.BLCore;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class BLWebView {

    /**
     * Each value is matched against the "cmd" entry of a bridge payload in processCommand; a cmd
     * matching none of them is ignored.
     */
    public static final String ON_OVERLAY_OPEN = "onOverlayOpen";
    public static final String ON_OVERLAY_CLOSE = "onOverlayClose";
    public static final String ON_MICROSITE_OPEN = "onMicrositeOpen";
    public static final String ON_MICROSITE_CLOSE = "onMicrositeClose";
    public static final String ON_SELECTOR_OPEN = "onSelectorOpen";
    public static final String ON_SELECTOR_COMPLETED = "onSelectorComplete";
    public static final String ON_EVENT_RAISED = "onEventRaised";
    public static final String ON_DEVICE_INFO = "onDeviceInfo";
    public static final String ON_AD_LOADED = "onAdLoaded";
    public static final String ON_AD_UNAVAILABLE = "onAdUnavailable";

    /**
     * In milliseconds: 15 * 1000 = 15000, so the timeout task runs fifteen seconds after
     * loadWebView.
     */
    public static final int OVERLAY_WEBVIEW_TIMEOUT = 15 * 1000;
    /**
     * Built during class initialization and returned by sharedManager, so every caller shares the
     * list, timer and listener below.
     */
    private static final BLWebView sharedInstance = new BLWebView();


    /**
     * Held weakly so this singleton does not keep the host layout alive; loading and removing a
     * view check that get() still finds it.
     */
    private WeakReference<ViewGroup> clientViewGroup;

    /**
     * Views in load order: loadWebView appends at the end and onWebViewRelease removes from the
     * front. Most methods act on the first element; updateAdViewFrame acts on the last.
     */
    private LinkedList<BLBridgeWebView> webViewList = new LinkedList<BLBridgeWebView>();
    /**
     * Read by showWebView, which drains the queue found for the view it shows and replays each map
     * through processCommand.
     */
    private ConcurrentHashMap<WeakReference<BLBridgeWebView>,LinkedList<Map<String,String>>> commandQueues = new ConcurrentHashMap<>();
    BLWebViewEventListener webViewEventListener;
    /**
     * One background thread is shared by all timeout tasks; a cancelled task stays queued but its
     * run is skipped.
     */
    Timer mWebViewTimer = new Timer();
    /**
     * The pending timeout of the current ad; cancelled when a view is released or a new one loads.
     */
    TimerTask mWebViewTimeoutTask;
    /**
     * Checked only for being null before a view is built; the reference itself is passed to the
     * bridge view constructor.
     */
    private WeakReference<Context> mContext;
    private String mWebViewMimeType = "text/html";
    private String mWebViewEncoding = "UTF-8";
    /**
     * Set true by overlay or selector open so that the pending timeout task skips releasing the view;
     * reset for each new view.
     */
    boolean isWebViewShown =  false;
    /**
     * Created with the no-argument constructor while the singleton is built, so it posts to the
     * looper of the thread that first initializes this class.
     */
    Handler mHandler = new Handler();


    private BLWebView(){
        webViewEventListener = null;
    }

    /**
     * Hides and unfocuses the view, detaches it from any parent and only then destroys it. It also
     * forgets the client group, so later views are not attached until a group is set again.
     * Exceptions are printed and dropped.
     */
    private void destroyWebView(BLBridgeWebView webView){
        try {
            if (webView != null){
                webView.setVisibility(View.INVISIBLE);
                webView.clearFocus();
                ViewManager vm = (ViewManager) webView.getParent();
                if (vm != null) {
                    vm.removeView(webView);
                }
                webView.destroy();
                clientViewGroup = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BLWebView sharedManager(){
        return sharedInstance;
    }

    /**
     * Returns the current ad view, or null when the list is empty.
     */
    public BLBridgeWebView BLBridgeWebViewReference() {
        BLBridgeWebView webView = null;
        if (!webViewList.isEmpty())
            webView = webViewList.getFirst();

        return webView;
    }

    /**
     * Stores the group and attaches the current view unless it is already a child, so repeated
     * calls add it once. A null group or an empty list leaves everything unchanged.
     */
    public void addViewToClientViewGroup(WeakReference<ViewGroup> clientViewGroup) {
        if ((clientViewGroup == null) || (webViewList.isEmpty()))
            return;

        this.clientViewGroup = clientViewGroup;
        BLBridgeWebView webView = webViewList.getFirst();
        if (this.clientViewGroup.get().indexOfChild(webView) == -1) {
            this.clientViewGroup.get().addView(webView);
        }
    }


    /**
     * Builds a view with the same settings as loadWebView but keeps it out of the list, starts no
     * timeout and adds no command handler, so the caller owns it. Returns null without a context.
     */
    public BLBridgeWebView createNewWebView(String Link) {
        if (mContext == null) {
            return null;
        }
        BLBridgeWebView webView = new BLBridgeWebView(mContext, BLCore.sharedManager().isOverrideKeyEvent());
        webView.setVisibility(View.INVISIBLE);
        webView.setContentDescription("BLBridgeWebView");
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The true argument also clears disk-cached files, so each view fetches fresh content.
        webView.clearCache(true);
        // Lets the page start media playback without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the view.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setDefaultHandler(new BLBridgeDefaultHandler());
        webView.setWebChromeClient(new BLWebViewCreateChromeClient());

        webView.loadUrl(Link);
        return webView;
    }

    /**
     * Each call appends a new view. While an earlier one is still listed, it stays first and
     * commands act on it.
     */
    public void loadWebView(String link) {

        if (mContext == null)
            return;

        // Declared final so the command handler below can capture it.
        final BLBridgeWebView webView = new BLBridgeWebView(mContext, BLCore.sharedManager().isOverrideKeyEvent());
        webViewList.add(webView);
        webView.setVisibility(View.INVISIBLE);
        webView.setContentDescription("BLBridgeWebView");
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.clearCache(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setDefaultHandler(new BLBridgeDefaultHandler());
        webView.setWebChromeClient(new BLWebViewLoadChromeClient());

        // Reports the ad as unavailable if neither overlay nor selector opened before the timeout
        if (mWebViewTimeoutTask != null) {
            // Cancelling first means only the latest load's timeout can fire.
            mWebViewTimeoutTask.cancel();
        }
        isWebViewShown = false;
        mWebViewTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                // The view and the list belong to the main thread, so the release runs there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read when the task runs, so an overlay or selector opened during the
                        // fifteen seconds keeps the view.
                        if(!isWebViewShown){
                            // Releases the first view, then posts the unavailable notification and
                            // calls the core listener if its weak reference still resolves.
                            onWebViewRelease();
                            BLNotificationCenter.defaultCenter().postNotification(new BLNotification(BLAnalyticNames.BLOnAdUnavailableNotification,null));
                            if(BLCore.sharedManager().coreEventListener.get() != null) {
                                BLCore.sharedManager().coreEventListener.get().BLAdUnavailable();
                            }
                        }
                    }
                });
            }
        };
        // One-shot: runs once after 15000 ms unless cancelled.
        mWebViewTimer.schedule(mWebViewTimeoutTask, OVERLAY_WEBVIEW_TIMEOUT);

        // The page sends each command under this handler name as a JSON string, together with a
        // callback for replies.
        webView.addHandler("onBLBridgeCmdReceived", new BLBridgeCommandHandler() {
            @Override
            public void handler(String data, BLBridgeResponse bridgeResponse) {
                processCommand(webView,data,bridgeResponse);
            }
        });

        webView.loadUrl(link);

        // Attaches only when a live group is set and the view is not yet its child; otherwise the
        // view stays detached until addViewToClientViewGroup. Focus lets it take key events.
        if(clientViewGroup != null && clientViewGroup.get() != null && clientViewGroup.get().indexOfChild(webView) < 0) {
            clientViewGroup.get().addView(webView);
            webView.requestFocus();
        }
    }

    /**
     * Cancels the timeout first so it cannot fire after the release. The render-requested flag is
     * cleared only when a view was actually removed.
     */
    public void onWebViewRelease() {

        if (mWebViewTimeoutTask != null) {
            mWebViewTimeoutTask.cancel();
        }
        if (!webViewList.isEmpty()) {
            BLCore.sharedManager().coreAdState.setAdRenderRequested(false);
            BLBridgeWebView webView = webViewList.removeFirst();
            destroyWebView(webView);
        }

    }

    public void processCommand(BLBridgeWebView webView,String data, BLBridgeResponse bridgeResponse) {

        // A command that arrives after its view was released finds no view to act on.
        if (webViewList.isEmpty())
            return;
        final BLBridgeWebView topView = webViewList.getFirst();

        // The TypeToken subclass keeps the Map<String, String> type for Gson, so
        // {"cmd":"onAdLoaded"} yields cmd "onAdLoaded" and a call to BLWebViewDidLoad.
        Gson gson = new Gson();
        Type commandType = new BLWebViewCommandTypeToken().getType();
        Map<String, String> payload = gson.fromJson(data, commandType);

        String cmd = payload.get("cmd");

        if (cmd.equals(ON_OVERLAY_OPEN)) {
            // Marks the ad shown so the pending timeout leaves it in place.
            isWebViewShown = true;
            BLCore.sharedManager().coreAdState.setOverlayOpen(true);
            topView.setVisibility(View.VISIBLE);
            webViewEventListener.BLWebViewOverlayDidOpen();
            topView.requestFocus();
        } else if (cmd.equals(ON_OVERLAY_CLOSE)) {
            BLCore.sharedManager().coreAdState.setOverlayOpen(false);
            webViewEventListener.BLWebViewOverlayDidClose();

        } else if (cmd.equals(ON_MICROSITE_OPEN)) {
            BLCore.sharedManager().coreAdState.setMicrositeOpen(true);
            webViewEventListener.BLWebViewMicrositeDidOpen();
        } else if (cmd.equals(ON_MICROSITE_CLOSE)) {
            // Closing the microsite ends the ad: the first view is removed and destroyed before
            // the state is cleared and the listener is told.
            if (topView != null) {
                onWebViewRelease();
            }
            BLCore.sharedManager().coreAdState.setMicrositeOpen(false);
            webViewEventListener.BLWebViewMicrositeDidClose();
        } else if (cmd.equals(ON_SELECTOR_OPEN)) {
            isWebViewShown = true;
            BLCore.sharedManager().coreAdState.setSelectorOpen(true);
            topView.setVisibility(View.VISIBLE);
            webViewEventListener.BLSelectorOpen();
        } else if (cmd.equals(ON_SELECTOR_COMPLETED)) {
            BLCore.sharedManager().coreAdState.setSelectorOpen(false);
            webViewEventListener.BLSelectorCompleted();
        } else if (cmd.equals(ON_EVENT_RAISED)) {
            // Map.get returns null when the payload has no conversionDeepLink, and that null is
            // passed on.
            String deepLink = payload.get("conversionDeepLink");
            webViewEventListener.BLRaiseEvent(deepLink);
        } else if (cmd.equals(ON_AD_LOADED)) {
            webViewEventListener.BLWebViewDidLoad();
        }  else if (cmd.equals(ON_AD_UNAVAILABLE)) {
            // Clears all three open flags but leaves the view in the list.
            BLCore.sharedManager().coreAdState.setMicrositeOpen(false);
            BLCore.sharedManager().coreAdState.setOverlayOpen(false);
            BLCore.sharedManager().coreAdState.setSelectorOpen(false);
            webViewEventListener.BLWebViewUnAvailable();
        } else if(cmd.equals(ON_DEVICE_INFO)) {
            // This is the only command answered through the bridge; any exception while replying
            // is dropped.
            try {
                bridgeResponse.respond(BLConfig.sharedManager().getConfigurationResponse());
            } catch (Exception e) {
            }
        }

    }

    /**
     * Detaches the current view but keeps it in the list, then forgets the group, so loadWebView
     * stops attaching new views until a group is set.
     */
    public void removeWebViewFromClientViewGroup() {

        if (clientViewGroup == null || webViewList.isEmpty())
            return;

        BLBridgeWebView webView = webViewList.getFirst();

        if(clientViewGroup.get() != null && clientViewGroup.get().indexOfChild(webView) != -1) {
            clientViewGroup.get().removeView(webView);
        }
        clientViewGroup = null;
    }


    /**
     * Only stores the group; nothing is attached until a view is loaded or
     * addViewToClientViewGroup is called.
     */
    public void setClientViewGroup(WeakReference<ViewGroup> viewGroup) {
        this.clientViewGroup = viewGroup;
    }

    public void setContextView(WeakReference<Context> weakReference) {
        mContext = weakReference;
    }

    public void setListener(BLWebViewEventListener webViewEventListener) {
        this.webViewEventListener = webViewEventListener;
    }

    public void setWebViewEncoding(String mWebViewEncoding) {
        this.mWebViewEncoding = mWebViewEncoding;
    }

    public void setWebViewMimeType(String mWebViewMimeType) {
        this.mWebViewMimeType = mWebViewMimeType;
    }

    /**
     * Shows the given view in the given group, then replays any commands queued for it in order.
     * Returns early if either reference is null or cleared.
     */
    public void showWebView(final WeakReference<ViewGroup> weakMainView, final WeakReference<BLBridgeWebView> weakWebview)
    {
        BLBridgeWebView webView = weakWebview.get();

        if (weakMainView == null || webView == null || weakMainView.get() == null)
            return;

        webView.setVisibility(View.VISIBLE);
        webView.requestFocus();
        weakMainView.get().addView(webView);


        LinkedList<Map<String, String>> list = commandQueues.get(webView);
        while (list != null && !list.isEmpty()) {
            Map<String, String> map = list.removeFirst();
            Gson gson = new Gson();
            // Each queued map is turned back into JSON so it goes through the same parsing as live
            // commands, with no response callback.
            String command = gson.toJson(map);
            processCommand(webView, command,null );
        }
    }

    public void updateAdViewFrame(final ViewGroup.LayoutParams layoutParams) {

        // Posted to mHandler so callers on any thread can resize. It applies to the last, newest
        // view, and does nothing if the list is empty by the time it runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!webViewList.isEmpty()) {
                    BLBridgeWebView webView = webViewList.getLast();
                    if (webView != null) {
                        webView.setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }

}
