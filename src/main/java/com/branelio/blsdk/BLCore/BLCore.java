/*
 * BLCore is the shared entry point of the ad SDK. It checks the client's setup, shows ads through
 * the shared web view and passes web view events on to the client. An initFramework overload
 * stores the context and the client listener, makes a new ad state and, if its checks pass, gives
 * the URLs to the configuration and analytics singletons and starts the manifest process.
 * showAdWithDefinition turns the ad definition into the VAST model and loads its companion URL,
 * with this object as the web view's listener. The callbacks below then notify the client, and
 * some also send tracking pixels from the same model. hideAd and updateAdTime end an ad;
 * coreAdState and coreEventListener are null until an initFramework call runs.
 */
package com.branelio.blsdk.BLCore;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branelio.blsdk.BLAnalytics.BLAnalyticNames;
import com.branelio.blsdk.BLAnalytics.BLAnalytics;
import com.branelio.blsdk.BLAnalytics.BLNotification;
import com.branelio.blsdk.BLAnalytics.BLNotificationCenter;
import com.branelio.blsdk.BLConfig.BLConfig;
import com.branelio.blsdk.BLUtil.BLUtil;
import com.branelio.blsdk.BLUtil.Connectivity;
import com.branelio.blsdk.UI.BLWebView;
import com.branelio.blsdk.UI.BLWebViewEventListener;
import com.branelio.blsdk.Vast.BLVast;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Branelio Sdk Core Class
 */

public class BLCore implements BLWebViewEventListener{
    /**
     * Eager singleton built when the class loads; sharedManager() hands out this object, and the
     * public constructor can still create separate instances.
     */
    private static BLCore sharedManager = new BLCore();
    private final String AMAZON_FEATURE_FIRE_TV = "amazon.hardware.fire_tv";
    /**
     * Held weakly, so the context can be collected; it is passed on unchanged to Connectivity and
     * to the web view.
     */
    private WeakReference<Context> appContext;
    /**
     * Set only by the initFramework overload that takes a boolean for it; the other overloads keep
     * the current value, which starts as false.
     */
    private boolean overrideKeyEvent;
    /**
     * When true, showAdWithDefinition adds enableAnalytics=false to the companion URL. Three
     * initFramework overloads reset it to false; the fourth overload and setDisableAnalytics set
     * it from their argument.
     */
    private boolean disableAnalytics;
    /**
     * Replaced by a new object on every initFramework call, even one that fails; the methods that
     * read it need an earlier init.
     */
    public BLCoreAdState coreAdState;
    /**
     * Weak, so a client listener that has been collected just stops getting events; each callback
     * checks get() for null first.
     */
    public WeakReference<BLCoreEventListener> coreEventListener;
    private BLVast vast ;
    /**
     * Seconds since startTime, recomputed by updateAdTime and reset to 0 by showAdWithDefinition.
     */
    int currentAdTime = 0;
    private static final String TAG = "BLCore";

    /**
     * -1 means no playback time has been recorded for the current ad; showAdWithDefinition resets
     * it and the first updateAdTime call fills it in.
     */
    int startTime = -1;

    /**
     * Both flags start as false, and the VAST holder is made here, so the tracking code always has
     * an object to call even before any ad is parsed.
     */
    public BLCore(){
        this.overrideKeyEvent = false;
        this.disableAnalytics = false;
        vast = new BLVast();
    }

    /**
     * BLCore shared Manager instance.
     *
     * @return Shared Manager synchronize instance
     */

    public static synchronized  BLCore sharedManager(){
        // Returns the instance created when the class loaded; the method never creates a new one.
        return sharedManager;
    }

    /**
     * Returns the bridge WebView reference.
     *
     */
    public WebView BLBridgeWebViewReference() {
        // Passes the call to the shared BLWebView, so this returns that web view's bridge.
        return BLWebView.sharedManager().BLBridgeWebViewReference();
    }

    /**
     * PlayerController Event Raise Method.
     *
     * @param adAction
     */

    @Override
    public void BLRaiseEvent(String adAction) {

        // Reads the listener from the shared instance, not from this. It throws
        // NullPointerException if no initFramework call has ever set coreEventListener.
        if(BLCore.sharedManager().coreEventListener.get() != null) {
            BLCore.sharedManager().coreEventListener.get().BLRaiseEvent(adAction);
        }
    }

    /**
     * App Selector Completed Event Raise Method.
     *
     */

    @Override
    public void BLSelectorCompleted() {
        if(BLCore.sharedManager().coreEventListener.get() != null) {
            BLCore.sharedManager().coreEventListener.get().BLSelectorCompleted();
        }
    }

    /**
     * Notifies the client that the selector opened, then sends the definition's acceptInvitation
     * tracking pixels.
     */
    @Override
    public void BLSelectorOpen() {
        if(BLCore.sharedManager().coreEventListener.get() != null) {
            BLCore.sharedManager().coreEventListener.get().BLSelectorOpen();
        }

        // Reads companion.trackingEvents.acceptInvitation from the parsed definition. Any
        // exception on the way, such as a missing key, is swallowed, so a definition without that
        // path sends no pixels and raises no error.
        try {
            JSONObject companion = vast.getCustomVastModel().getCompanion();
            JSONObject customEvents = companion.getJSONObject("trackingEvents");
            JSONArray acceptArr = customEvents.getJSONArray("acceptInvitation");

            vast.sendTrackingPixel(acceptArr);
        } catch (Exception e) {
        }
    }
    /**
     * BLWebViewDidLoad Event Raise Event Method.
     *
     */

    @Override
    public void BLWebViewDidLoad() {
        // The web view finishing its load is reported to the client as BLAdLoaded.
        if(BLCore.sharedManager().coreEventListener.get() != null) {
            BLCore.sharedManager().coreEventListener.get().BLAdLoaded();
        }
    }

    /**
     * BLWebViewMicrositeDidClose Event Raise Event Method.
     *
     */

    @Override
    public void BLWebViewMicrositeDidClose() {
        if(BLCore.sharedManager().coreEventListener.get() != null) {
            BLCore.sharedManager().coreEventListener.get().BLMicrositeDidClose();
        }
    }

    /**
     * BLWebViewMicrositeDidOpen Event Raise Event Method.
     *
     */

    @Override
    public void BLWebViewMicrositeDidOpen() {
        // Uses the same acceptInvitation pixels as BLSelectorOpen, so opening the microsite and
        // opening the selector both send them.
        if(BLCore.sharedManager().coreEventListener.get() != null) {
            BLCore.sharedManager().coreEventListener.get().BLMicrositeDidOpen();
        }

        try {
            JSONObject companion = vast.getCustomVastModel().getCompanion();
            JSONObject customEvents = companion.getJSONObject("trackingEvents");
            JSONArray acceptArr = customEvents.getJSONArray("acceptInvitation");

            vast.sendTrackingPixel(acceptArr);
        } catch (Exception e) {
        }

    }

    /**
     * BLWebViewOverlayDidClose Event Raise Event Method.
     *
     */

    @Override
    public void BLWebViewOverlayDidClose() {
        if(BLCore.sharedManager().coreEventListener.get() != null) {
            BLCore.sharedManager().coreEventListener.get().BLOverlayDidClose();
        }
    }

    /**
     * BLWebViewOverlayDidOpen Event Raise Event Method.
     *
     */

    @Override
    public void BLWebViewOverlayDidOpen() {
        if(BLCore.sharedManager().coreEventListener.get() != null) {
            BLCore.sharedManager().coreEventListener.get().BLOverlayDidOpen();
        }

        // Sends the impression array instead; any exception is swallowed as in BLSelectorOpen.
        try {
            JSONObject companion = vast.getCustomVastModel().getCompanion();
            JSONObject customEvents = companion.getJSONObject("trackingEvents");
            JSONArray impressionArr = customEvents.getJSONArray("impression");

            vast.sendTrackingPixel(impressionArr);
        } catch (Exception e) {
        }

    }

    /**
     * BLWebViewUnAvailable Event Raise Event Method.
     *
     */

    @Override
    public void BLWebViewUnAvailable() {
        // The web view's "unavailable" signal takes the same path as the core's own no-ad cases.
        blAdUnAvailable();
    }

    /**
     * BLWebviewError Event Raise Event Method.
     *
     */

    @Override
    public void BLWebviewError(String message) {
    }


    /**
     * Posts the background notification when the configuration is available.
     *
     */

     public void appDidEnterBackground(){
        // Sends nothing until BLConfig reports a configuration, so background events before the
        // manifest loads are dropped.
        if(BLConfig.sharedManager().configurationAvailability()) {
            BLNotification blNotification = new BLNotification(BLAnalyticNames.BLOnBackgroundNotification, null);
            BLNotificationCenter.defaultCenter().postNotification(blNotification);
        }
    }

    /**
     * Posts the foreground notification when the configuration is available.
     *
     */

    public void appDidEnterForeground(){
        // Uses the same configuration gate as appDidEnterBackground.
        if(BLConfig.sharedManager().configurationAvailability()) {
            BLNotification blNotification = new BLNotification(BLAnalyticNames.BLOnForegroundNotification, null);
            BLNotificationCenter.defaultCenter().postNotification(blNotification);
        }
    }

    /**
     * Ad Availability Method to report No Ad is Availabel back to the client.
     *
     */

     public void blAdUnAvailable(){
        // Only acts while the client listener is alive. If it has been collected,
        // adRenderRequested is not cleared here, and later showAdWithDefinition calls stop at
        // their first check.
        if(BLCore.sharedManager().coreEventListener.get() != null) {
            // Clearing the flag first lets the client ask for a new ad from inside the
            // BLAdUnavailable callback.
            BLCore.sharedManager().coreAdState.setAdRenderRequested(false);
            BLCore.sharedManager().coreEventListener.get().BLAdUnavailable();
            BLNotification blNotification = new BLNotification(BLAnalyticNames.BLOnAdUnavailableNotification, null);
            BLNotificationCenter.defaultCenter().postNotification(blNotification);
        }
    }

    /**
     * Get SDK Event Listener.
     *
     */

    public WeakReference<BLCoreEventListener> getApplicationListener() {
        return coreEventListener;
    }

    /**
     * Releases the ad web view and resets the ad state.
     */

    public void hideAd(){

        // The destroy notification goes out before the web view is released.
        BLNotification  blNotification = new BLNotification(BLAnalyticNames.BLOnDestroyNotification, null);
        BLNotificationCenter.defaultCenter().postNotification(blNotification);

        BLWebView.sharedManager().onWebViewRelease();
        // Reads isMicrositeOpen before the flags are cleared below, so BLMicrositeDidClose is sent
        // only when a microsite was actually open.
        if(coreAdState.isMicrositeOpen() && BLCore.sharedManager().coreEventListener.get() !=null){
            BLCore.sharedManager().coreEventListener.get().BLMicrositeDidClose();
        }
        // Clears the three UI flags, which also makes later updateAdTime calls return early;
        // adRenderRequested is left as it is.
        BLCore.sharedManager().coreAdState.setMicrositeOpen(false);
        BLCore.sharedManager().coreAdState.setOverlayOpen(false);
        BLCore.sharedManager().coreAdState.setSelectorOpen(false);

        if (BLCore.sharedManager().coreEventListener.get() != null) {
            BLCore.sharedManager().coreEventListener.get().BLAdDestroyed();
        }
    }

    /**
     * This method initializes all the system dependencies of the Library
     *
     * @param configurationURL  PassURL
     * @param analyticsURL Pass Analytics Endpoint URL
     * @param applicationEventListener SDK Event Listener
     * @param context Application Context
     */

    public void initFramework(String configurationURL , String analyticsURL , BLCoreEventListener applicationEventListener , WeakReference<Context> context){

        // Wraps the strong listener in a new weak reference. Context, listener and ad state are
        // stored before any check, so even a failed init replaces them.
        appContext = context;
        coreEventListener = new WeakReference<>(applicationEventListener);
        disableAnalytics = false;

        coreAdState = new BLCoreAdState();

        // Checks run in this order: null inputs, network, then URL format. Each failure reports
        // the library version and a message through BLInitializeFailed, then returns before any
        // subsystem is touched.
        if(appContext == null || configurationURL == null || analyticsURL == null || applicationEventListener == null ){

            if(coreEventListener.get() != null) {
                coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(), "Error: Check if the appContext,configuration url, or analytics url, BLCoreEventListener is valid");
            }
            return;
        }

        if(!Connectivity.isConnected(appContext)){
            if(coreEventListener.get() != null) {
                coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(),"No Network Connection");
            }
            return;
        }

        if(!BLUtil.sharedManager().isValidURL(configurationURL) || !BLUtil.sharedManager().isValidURL(analyticsURL)){
            if(coreEventListener.get() != null) {
                coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(),"Error: The configuration and/or analytics url is not valid");
            }
            return;
        }

        // Receivers are set up and both URLs stored before initManifestProcess is called.
        BLAnalytics.sharedManager().setupNotificationReceivers();
        BLConfig.sharedManager().setManifestURL(configurationURL);
        BLAnalytics.sharedManager().setAnalyticsURL(analyticsURL);
        BLConfig.sharedManager().initManifestProcess();
    }

    /**
     * This method initializes all the system dependencies of the Library
     *
     * @param configurationURL  PassURL
     * @param analyticsURL Pass Analytics Endpoint URL
     * @param applicationEventListener SDK Event Listener
     * @param context Application Context
     */

    public void initFramework(String configurationURL , String analyticsURL , WeakReference<BLCoreEventListener>  applicationEventListener , WeakReference<Context> context){

        appContext = context;
        // Stores the caller's weak reference itself. That reference may be null, so the failure
        // branch below checks it before calling get().
        coreEventListener = applicationEventListener;
        disableAnalytics = false;

        coreAdState = new BLCoreAdState();

        if(appContext == null || configurationURL == null || analyticsURL == null || applicationEventListener == null ){

        if(coreEventListener != null && coreEventListener.get() != null) {
            coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(), "Error: Check if the appContext,configuration url, or analytics url, BLCoreEventListener is valid");
        }
            return;
        }

        // Past the null check, the reference is known to be non-null, so get() is safe here.
        if(!Connectivity.isConnected(appContext)){
            if(coreEventListener.get() != null) {
                coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(),"No Network Connection");
            }
            return;
        }

        if(!BLUtil.sharedManager().isValidURL(configurationURL) || !BLUtil.sharedManager().isValidURL(analyticsURL)){

        if(coreEventListener.get() != null) {
            coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(),"Error: The configuration and/or analytics url is not valid");
        }
            return;
        }

        BLAnalytics.sharedManager().setupNotificationReceivers();
        BLConfig.sharedManager().setManifestURL(configurationURL);
        BLAnalytics.sharedManager().setAnalyticsURL(analyticsURL);
        BLConfig.sharedManager().initManifestProcess();
    }

    public boolean isDisableAnalytics() {
        return disableAnalytics;
    }

    public boolean isOverrideKeyEvent() {
        return overrideKeyEvent;
    }

    /**
     * Returns the same weak reference given to initFramework, or null before any init call.
     */
    public WeakReference<Context> retrieveApplicationContext() {
        return appContext;
    }
    public void setDisableAnalytics(boolean disableAnalytics) {
        this.disableAnalytics = disableAnalytics;
    }

    /**
     * Both timing fields are reset before the early returns, so even a refused request restarts
     * the teardown timer.
     */
    public void showAdWithDefinition(WeakReference<ViewGroup> view , String adDefinition){

        currentAdTime = 0;
        startTime = -1;

        // A render that is already requested makes this call return with no callback at all. The
        // client gets no BLAdUnavailable here, unlike the offline case below.
        if(BLCore.sharedManager().coreAdState.isAdRenderRequested()){
            return;
        }

        if(BLCore.sharedManager().coreAdState.isAdRenderRequested() || !Connectivity.isConnected(appContext) ) {
            blAdUnAvailable();
            return;
        }

        // The flag is set before the view and definition are checked; an empty definition or
        // null view is reported as no ad, which clears it again.
        BLCore.sharedManager().coreAdState.setAdRenderRequested(true);
        if(view == null || adDefinition == null || adDefinition.length() <= 0){
            blAdUnAvailable();
            return;
        }

       try {
           // Parsing errors, or a companion with no url key, jump to the catch block and are
           // reported as no ad.
           vast.setCustomVastModel(adDefinition);
           BLWebView.sharedManager().setListener(this);
           BLWebView.sharedManager().setContextView(appContext);
           BLWebView.sharedManager().setClientViewGroup(view);
           String url = vast.getCustomVastModel().getCompanion().getString("url");


           // getString gives the value stored under "url", so an empty string is what reaches the
           // no-ad branch here.
           if (url == null || url.length() <= 0) {
               blAdUnAvailable();
           }
           else {
               // For a companion URL whose query is a=1, the URL that gets loaded ends in
               // a=1&enableAnalytics=false; other parts of the URL stay the same.
               if(BLCore.sharedManager().isDisableAnalytics()==true)
               {
                   Uri uri  = Uri.parse(url);
                   Uri.Builder uriBuilder = uri.buildUpon();
                   uriBuilder
                           .appendQueryParameter("enableAnalytics", "false");
                   url = uriBuilder.build().toString();
               }
               // The order is load, then the ad-requested notification, then BLAdRequested.
               // adRenderRequested stays true from here until blAdUnAvailable clears it.
               BLWebView.sharedManager().loadWebView(url);//Load webView
               BLNotification blNotification = new BLNotification(BLAnalyticNames.BLOnAdRequestedNotification, null);
               BLNotificationCenter.defaultCenter().postNotification(blNotification);

               if (BLCore.sharedManager().coreEventListener.get() != null) {
                   BLCore.sharedManager().coreEventListener.get().BLAdRequested();
               }
           }


       } catch (Exception e){
           // A definition that cannot be read is reported as no ad.
           blAdUnAvailable();
       }
    }

    /**
     * Meant to be called with the player's time in seconds. The first call after
     * showAdWithDefinition records startTime, even when no ad UI is open yet.
     */
    public void updateAdTime(int currentTimeInSeconds) {
        if (startTime == -1) {
            startTime = currentTimeInSeconds;
        }
        
        // No overlay, microsite or selector open means there is nothing to tear down.
        if (!coreAdState.isOverlayOpen() && !coreAdState.isMicrositeOpen() && !coreAdState.isSelectorOpen()) {
            return;
        }
        
        // An early teardown value of -1 from the configuration turns off this automatic hiding.
        if (BLConfig.sharedManager().getEarlyTeardown() == -1) {
            return;
        }
        
        // An ad duration of -1 in the model also turns off the check.
        int adDuration = vast.getCustomVastModel().getAdDuration();
        
        if (adDuration == -1) {
            return;
        }
        
        currentAdTime = currentTimeInSeconds - startTime;
        
        if (startTime == -1) {
            return;
        }
        
        // Example: adDuration 30, early teardown 5, startTime 100. At 125 the elapsed time is 25,
        // which is not above 25; at 126 it is 26, so hideAd runs. hideAd clears the UI flags, so
        // later calls stop at the first check.
        if (currentAdTime > (adDuration - BLConfig.sharedManager().getEarlyTeardown())) {
            hideAd();
        }
    }

    public void updateAdView(WeakReference<ViewGroup> view){
        // Removal comes first, so the web view leaves its old group before it is added to the new
        // one.
        BLWebView.sharedManager().removeWebViewFromClientViewGroup();
        BLWebView.sharedManager().addViewToClientViewGroup(view);
    }

    public void updateAdViewFrame(ViewGroup.LayoutParams params){
        // Only changes the layout of the ad view; the web view keeps its parent.
        BLWebView.sharedManager().updateAdViewFrame(params);
    }


    /**
     * This method initializes all the system dependencies of the Library
     * @param configurationURL
     * @param analyticsURL
     * @param applicationEventListener
     * @param context
     */
    public void initFramework(String configurationURL , String analyticsURL , WeakReference<BLCoreEventListener>  applicationEventListener , WeakReference<Context> context,boolean overrideKeyEvent){

        // overrideKeyEvent is stored before any check, so it is kept even when the init fails.
        this.overrideKeyEvent = overrideKeyEvent;
        disableAnalytics = false;
        
        appContext = context;
        coreEventListener = applicationEventListener;

        coreAdState = new BLCoreAdState();

        if(appContext == null || configurationURL == null || analyticsURL == null || applicationEventListener == null ){

            if(coreEventListener != null && coreEventListener.get() != null) {
                coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(), "Error: Check if the appContext,configuration url, or analytics url, BLCoreEventListener is valid");
            }
            return;
        }

        if(!Connectivity.isConnected(appContext)){
            if(coreEventListener.get() != null) {
                coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(),"No Network Connection");
            }
            return;
        }


        // In this overload, the configuration URL is only checked for being empty and does not go
        // through isValidURL; the analytics URL gets the full check.
        if(configurationURL.equals("") || ! BLUtil.sharedManager().isValidURL(analyticsURL)){

        if(coreEventListener.get() != null) {
            coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(),"Error: The configuration and/or analytics url is not valid");
        }

            return;
        }

        BLAnalytics.sharedManager().setupNotificationReceivers();
        BLConfig.sharedManager().setManifestURL(configurationURL);
        BLAnalytics.sharedManager().setAnalyticsURL(analyticsURL);
        BLConfig.sharedManager().initManifestProcess();
    }

    /**
     * This method initializes all the system dependencies of the Library
     * @param configurationURL
     * @param analyticsURL
     * @param disableAnalytics
     * @param applicationEventListener
     * @param context
     */
    public void initFramework(String configurationURL , String analyticsURL ,boolean disableAnalytics, WeakReference<BLCoreEventListener>  applicationEventListener , WeakReference<Context> context){

        appContext = context;
        coreEventListener = applicationEventListener;
        // The only overload that takes disableAnalytics from the caller; the value is stored
        // before any check, so a failed init keeps it too.
        this.disableAnalytics = disableAnalytics;

        coreAdState = new BLCoreAdState();

        if(appContext == null || configurationURL == null || analyticsURL == null || applicationEventListener == null ){

            if(coreEventListener != null && coreEventListener.get() != null) {
                coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(), "Error: Check if the appContext,configuration url, or analytics url, BLCoreEventListener is valid");
            }
            return;
        }

        if(!Connectivity.isConnected(appContext)){
            if(coreEventListener.get() != null) {
                coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(),"No Network Connection");
            }
            return;
        }

        // Checks both URLs with isValidURL, like the first two overloads.
        if(!BLUtil.sharedManager().isValidURL(configurationURL) || !BLUtil.sharedManager().isValidURL(analyticsURL)){
            if(coreEventListener.get() != null) {
                coreEventListener.get().BLInitializeFailed(BLUtil.sharedManager().libraryVersion(),"Error: The configuration and/or analytics url is not valid");
            }
            return;
        }

        BLAnalytics.sharedManager().setupNotificationReceivers();
        BLConfig.sharedManager().setManifestURL(configurationURL);
        BLAnalytics.sharedManager().setAnalyticsURL(analyticsURL);
        BLConfig.sharedManager().initManifestProcess();
    }


}
