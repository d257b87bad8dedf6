/*
 * Posts analytics events over HTTP through one shared instance. setupNotificationReceivers
 * subscribes a single BLEventRunnable to the nine names in eventReceiverNames, and
 * removeNotificationReceivers unsubscribes it. receiveNotification turns one notification into
 * requests. When BLConfig holds a trackers array, each tracker of type "branelio-framework" whose
 * matching event point does not set omit_request_base_args posts its macro-filled data to its
 * call_uri. When there is no trackers array, it posts all current macros plus the event data to
 * the URL given to setAnalyticsURL.
 */
package com.branelio.blsdk.BLAnalytics;

import com.android.volley.Request;
import com.branelio.blsdk.BLConfig.BLConfig;
import com.branelio.blsdk.BLCore.BLCore;
import com.branelio.blsdk.BLMacros.BLMacroNames;
import com.branelio.blsdk.BLMacros.BLMacros;
import com.branelio.blsdk.BLNetworking.BLNetworking;
import com.branelio.blsdk.BLNetworking.BLNetworkingEventListener;
import com.branelio.blsdk.BLUtil.BLUtil;
import com.branelio.blsdk.BLUtil.Connectivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLAnalytics implements BLNetworkingEventListener {
    /**
     * Created eagerly; with the constructor private, this is the only instance.
     */
    private static BLAnalytics sharedManager = new BLAnalytics();
    private String mAnalyticsURL;
    BLEventRunnable eventReceiver = new BLEventRunnable();
    /**
     * Setup and removal both loop over this same array, so the names subscribed and unsubscribed
     * always match.
     */
    String[] eventReceiverNames = {BLAnalyticNames.BLOnInitNotification,
            BLAnalyticNames.BLOnForegroundNotification, BLAnalyticNames.BLOnBackgroundNotification,
            BLAnalyticNames.BLOnDestroyNotification, BLAnalyticNames.BLOnAdRequestedNotification,
            BLAnalyticNames.BLOnManifestLoadedNotification, BLAnalyticNames.BLOnManifestRequestedNotification,
            BLAnalyticNames.BLOnManifestUnavailableNotification, BLAnalyticNames.BLOnAdUnavailableNotification};

    private BLAnalytics() {

    }

    /**
     * get the BLAnalytics sharedManager
     *
     * @return BLAnalytics
     */
    public static BLAnalytics sharedManager() {
        return sharedManager;
    }

    /**
     * Failures of analytics posts are dropped; nothing is retried.
     */
    @Override
    public void BLNetworkingDidFailWithError(String error) {
    }

    /**
     * Responses to analytics posts are ignored.
     */
    @Override
    public void BLNetworkingDidFinishResponse(String response) {
    }

    /**
     * extract the eventObject from eventPoints matching the current event name
     *
     * @param eventPoints eventPoints jsonarray
     * @param eventName   current notification name
     * @return matching JSONObject, or null if none matches
     */
    public JSONObject getEventObjectForItem(JSONArray eventPoints, String eventName) {
        // Linear scan where the first match wins. Entries that are not objects or lack a string
        // "eventPoint" are skipped. A null eventName matches nothing, since equals(null) is false.
        for (int i = 0; i < eventPoints.length(); i++) {
            try {
                JSONObject eventPoint = eventPoints.getJSONObject(i);
                String event = eventPoint.getString("eventPoint");

                if (event.equals(eventName)) {
                    return eventPoint;
                }

            } catch (Exception e) {
                // skip malformed entries
            }
        }
        return null;
    }

    /**
     * receive BLNotification object
     *
     * @param notification BLNotification
     */
    public void receiveNotification(BLNotification notification) {
        // Set before the connectivity check, so the client-time macro is refreshed even when the
        // device is offline and nothing is sent.
        BLMacros.sharedManager().setMacroItem(BLMacroNames.BL_CLIENT_TIME, String.valueOf(BLUtil.sharedManager().timestamp()));

        if (!(Connectivity.isConnected(BLCore.sharedManager().retrieveApplicationContext()))) {
            return;
        }

        // Every notification gets a fresh id macro before any request body is built.
        String uuId = BLUtil.sharedManager().uuidString();
        BLMacros.sharedManager().setMacroItem(BLMacroNames.BL_ID, uuId);

        // Stays null until BLConfig parses a manifest response with an "analytics" array. Null
        // selects the macro-dump path below.
        JSONArray list = BLConfig.sharedManager().getTrackers();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject item = list.getJSONObject(i);
                    String type = item.getString("analytic_type");
                    String callUri = item.getString("call_uri");

                    JSONObject requestBaseArgs = item.getJSONObject("call_request_base_args");

                    JSONArray eventPoints = item.getJSONArray("eventPoints");
                    JSONObject eventObject = getEventObjectForItem(eventPoints, notification.getEventName());
                    // If no event point matches, eventObject is null and this throws. The catch
                    // below then skips only this tracker.
                    boolean omitArgs = eventObject.getBoolean("omit_request_base_args");

                    if (!omitArgs) {
                        // Only "branelio-framework" trackers send a request; other types are
                        // read and then dropped.
                        if (type.equals("branelio-framework")) {
                            JSONObject data = requestBaseArgs.getJSONObject("data");
                            data = BLUtil.sharedManager().replaceMacros(data, eventObject, notification.getEventName());
                            HashMap<String, Object> jsonDataMap = new HashMap<String, Object>();
                            // An empty data object makes names() return null and throw, so that
                            // tracker is skipped.
                            for (int j = 0; j < data.names().length(); j++) {
                                jsonDataMap.put(data.names().getString(j), data.get(data.names().getString(j)));
                            }

                            // Removing null from the values view deletes every entry whose value
                            // is null.
                            jsonDataMap.values().removeAll(Collections.singleton(null));

                            BLNetworking.sharedManager().makeRequest(callUri, jsonDataMap, this, Request.Method.POST);
                        }
                    }

                } catch (Exception e) {
                    // skip trackers that cannot be processed
                }

            }
        } else {
            HashMap<String, Object> macroMap = BLMacros.sharedManager().macros;
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : macroMap.entrySet()) {
                // Percent signs are stripped and the key is lower-cased, e.g. "%BL_ID%" becomes
                // "bl_id".
                dataMap.put(entry.getKey().replaceAll("%", "").toLowerCase(), entry.getValue());
            }
            if (notification.getEventData() != null) {
                // Event data is copied after the macros, so an event key equal to a converted
                // macro key replaces the macro value.
                for (Map.Entry<String, Object> entry : notification.getEventData().entrySet()) {
                    dataMap.put(entry.getKey(), entry.getValue());
                }
            }

            dataMap.values().removeAll(Collections.singleton(null));
            BLNetworking.sharedManager().makeRequest(mAnalyticsURL, dataMap, this, Request.Method.POST);
        }
    }

    /**
     * removes the notification receivers
     */
    public void removeNotificationReceivers() {
        for (int i = 0; i < eventReceiverNames.length; i++) {
            BLNotificationCenter.defaultCenter().removeFunctionForNotification(eventReceiverNames[i], eventReceiver);
        }
    }

    public void setAnalyticsURL(String analyticsURL) {
        mAnalyticsURL = analyticsURL;
    }

    /**
     * setup the notification receivers for the analytics events
     */
    public void setupNotificationReceivers() {
        // Unsubscribing first keeps a repeated setup call from stacking a second registration per
        // name.
        removeNotificationReceivers();
        // The listener is set before subscribing, so it is in place when the first notification
        // arrives.
        eventReceiver.setListener(BLCore.sharedManager().getApplicationListener());
        for (int i = 0; i < eventReceiverNames.length; i++) {
            BLNotificationCenter.defaultCenter().addFucntionForNotification(eventReceiverNames[i], eventReceiver);
        }
    }

}
