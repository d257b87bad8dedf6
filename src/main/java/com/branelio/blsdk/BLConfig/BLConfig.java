package com.branelio.blsdk.BLConfig;

import android.content.ContentResolver;
import android.provider.Settings;

import com.android.volley.Request;
import com.branelio.blsdk.BLAnalytics.BLAnalyticNames;
import com.branelio.blsdk.BLAnalytics.BLNotification;
import com.branelio.blsdk.BLAnalytics.BLNotificationCenter;
import com.branelio.blsdk.BLCore.BLCore;
import com.branelio.blsdk.BLMacros.BLMacroNames;
import com.branelio.blsdk.BLMacros.BLMacros;
import com.branelio.blsdk.BLNetworking.BLNetworking;
import com.branelio.blsdk.BLNetworking.BLNetworkingEventListener;
import com.branelio.blsdk.BLUtil.BLUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLConfig implements BLNetworkingEventListener {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static BLConfig sharedManager = new BLConfig();
    JSONObject developer;
    JSONObject location;
    String version;
    JSONArray trackers;
    String manifestURL;
    /**
     * -1 means no value. It changes only when a response has globalParams, so an earlier value
     * survives responses without them.
     */
    int earlyTeardown = -1;
    String configurationResponse = null;
    boolean isConfigurationAvailable = false; //Default is false, if true means we got a successful configuration response.
    private final String AMAZON_FEATURE_FIRE_TV = "amazon.hardware.fire_tv";
    private boolean fallbackAttempted = false;

    private BLConfig() {

    }

    /**
     * get the BLConfig sharedManager
     *
     * @return BLConfig
     */
    public static BLConfig sharedManager() {
        return sharedManager;
    }

    /**
     * BLNetworking callback on request failure
     * @param message
     */

    @Override
    public void BLNetworkingDidFailWithError(String message) {

        //Fall back to a default config once, then report the configuration as unavailable
        if(!fallbackAttempted){
            // Set before the request, so a failing fallback reaches the else branch and reports
            // unavailability instead of retrying.
            fallbackAttempted = true;
            // Same URL pattern as retrieveManifest, with a fixed config number; the system
            // property "blsdk.manifestBaseURL" replaces the default address.
            String mURL = System.getProperty("blsdk.manifestBaseURL", "https://cdn-media.branelio.tv/config/v3/") + "1018.json";
            BLNetworking.sharedManager().makeRequest(mURL, null, this, Request.Method.GET);
        }
        else{
            configurationServiceUnAvailable();
        }

    }

    /**
     * BLNetworking callback on request finish
     * @param resultJSON
     */
    @Override
    public void BLNetworkingDidFinishResponse(String resultJSON) {

        try {
            // A null or empty response changes nothing and reports no unavailability.
            if (resultJSON != null && resultJSON.length() > 0) {
                // Stored before parsing, so it is kept even if parsing then fails.
                this.configurationResponse = resultJSON;
                // A missing required key throws, and the catch treats the response as a failed
                // request. Fields assigned before the failure keep their new values, and
                // availability is not set.
                JSONObject result = new JSONObject(resultJSON);
                version = result.getString("version");
                developer = result.getJSONObject("developer");
                location = result.getJSONObject("location");
                trackers = result.getJSONArray("analytics");
                JSONObject globalParams = result.optJSONObject("globalParams");
                if (globalParams != null) {
                    earlyTeardown = globalParams.optInt("earlyTeardown", -1);
                }
                double longitude = location.getDouble("longitude");
                double latitude = location.getDouble("latitude");

                BLMacros.sharedManager().setMacroItem(BLMacroNames.BL_LONGITUDE, longitude);
                BLMacros.sharedManager().setMacroItem(BLMacroNames.BL_LATITUDE, latitude);
                BLMacros.sharedManager().setMacroItem(BLMacroNames.BL_APP_ID, developer.getString("id"));

                // The loaded notification is posted regardless of listener; the init notification
                // only when a core listener exists.
                BLNotification notification = new BLNotification(BLAnalyticNames.BLOnManifestLoadedNotification, null);
                BLNotificationCenter.defaultCenter().postNotification(notification);

                if (BLCore.sharedManager().coreEventListener.get() != null) {
                    BLCore.sharedManager().coreEventListener.get().BLManifestLoaded();
                    notification = new BLNotification(BLAnalyticNames.BLOnInitNotification, null);
                    BLNotificationCenter.defaultCenter().postNotification(notification);
                }

                if (BLCore.sharedManager().coreEventListener.get() != null) {
                    BLCore.sharedManager().coreEventListener.get().BLInitialize(BLUtil.sharedManager().libraryVersion());
                }
                // Set last, so only a fully processed response marks the configuration available;
                // nothing here ever sets it back to false.
                isConfigurationAvailable = true;
            }

        } catch (Throwable e) {
            BLNetworkingDidFailWithError(e.getMessage());
        }

    }

    /**
     * Method for getting whether the configuration is available or not.
     * @return
     */
    public boolean configurationAvailability(){
        return this.isConfigurationAvailable;
    }

    /**
     * Report analytics event and also report error callback to publisher
     */
    public void configurationServiceUnAvailable(){
        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        dataMap.put("type", "app");
        dataMap.put("app_event_type", "manifest_unavailable");
        // A fresh id for each unavailability report.
        dataMap.put("id", BLUtil.sharedManager().uuidString());

        BLNotification notification = new BLNotification(BLAnalyticNames.BLOnManifestUnavailableNotification, dataMap);
        BLNotificationCenter.defaultCenter().postNotification(notification);

        //BLcore notifies error callback
        if(BLCore.sharedManager().coreEventListener.get() != null){
            BLCore.sharedManager().coreEventListener.get().BLManifestUnavailable();
        }
    }

    /**
     * get the manifest configurationResponse
     *
     * @return
     */
    public String getConfigurationResponse() {
        return configurationResponse;
    }

    /**
     * get the currently stored early teardown
     *
     * @return int
     */
    public int getEarlyTeardown() {
        return earlyTeardown;
    }

    /**
     * gets the currently stored manifest URL, returns null if not set
     *
     * @return manifest url
     */
    public String getManifestURL() {
        return manifestURL;
    }

    /**
     * gets the current trackers config JSONArray
     *
     * @return JSONArray tracker data
     */
    public JSONArray getTrackers() {
        return trackers;
    }

    /**
     * gets the current version of the BLConfig
     *
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Executes the Manifest process
     */
    public void initManifestProcess() {
        // Runs off the calling thread because the Play services advertising id lookup blocks and
        // must not run on the main thread.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    retrieveManifest();
                } catch (Exception e) {
                    // manifest retrieval failed; nothing to report
                }
            }
        });
        thread.start();
    }

    /**
     * retrieve the remote manifest
     */
    public void retrieveManifest() {
        // Reset so each retrieval gets exactly one fallback attempt.
        fallbackAttempted = false; // reset to default.
        int configNumber = BLUtil.sharedManager().extractConfigNumber(manifestURL);
        // A negative config number means nothing is requested and no callback fires.
        if (configNumber < 0) {
            return;
        }

        // Defaults used when no id can be read: tracking limited, empty id.
        boolean trackingLimited = true;
        String deviceAdvertiserID = "";

        boolean isAmazonDevice = BLCore.sharedManager().retrieveApplicationContext().get()
                .getPackageManager().hasSystemFeature(AMAZON_FEATURE_FIRE_TV);

        if (isAmazonDevice) {
            final ContentResolver cr =
                    BLCore.sharedManager().retrieveApplicationContext().get().getContentResolver();
            try {
                // A non-zero setting means limited; if the setting is missing, the default true
                // stays.
                trackingLimited =
                        Settings.Secure.getInt(cr, "limit_ad_tracking") != 0;
            } catch (Settings.SettingNotFoundException e) {
                //do nothing
            }
            deviceAdvertiserID = Settings.Secure.getString(cr, "advertising_id");
        } else {
            // Other devices use Play services; any of the caught failures leaves the defaults in
            // place.
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient
                        .getAdvertisingIdInfo
                                (BLCore.sharedManager().retrieveApplicationContext().get());
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException ignored) {
            }

            if (adInfo != null) {
                deviceAdvertiserID = adInfo.getId();
                trackingLimited = adInfo.isLimitAdTrackingEnabled();
            }
        }

        BLMacros.sharedManager().setDefaultMacros(deviceAdvertiserID, trackingLimited);
        // The config number becomes the file name, e.g. 42 gives "42.json". The system property
        // "blsdk.manifestBaseURL" replaces the default address.
        String mURL = System.getProperty("blsdk.manifestBaseURL", "https://cdn-media.branelio.tv/config/v3/") + configNumber + ".json";

        // Disabling analytics suppresses only this notification; whether the request is made
        // depends on the listener below.
        if (!(BLCore.sharedManager().isDisableAnalytics())) {
            BLNotification notification = new BLNotification(BLAnalyticNames.BLOnManifestRequestedNotification, null);
            BLNotificationCenter.defaultCenter().postNotification(notification);
        }
        if (BLCore.sharedManager().coreEventListener.get() != null) {
            BLCore.sharedManager().coreEventListener.get().BLManfiestRequested();
            // The manifest is fetched only when a core listener is present; without one no request
            // is made.
            BLNetworking.sharedManager().makeRequest(mURL, null, this, Request.Method.GET);
        }

    }

    /**
     * sets the currently stored manifest url
     *
     * @param url url to set as manifest url
     */
    public void setManifestURL(String url) {
        this.manifestURL = url;
    }
}
