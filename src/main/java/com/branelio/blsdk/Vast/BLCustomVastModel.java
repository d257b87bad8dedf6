/*
 * Holds the fields read from one custom VAST JSON object: the framework name, the companion
 * object, the companion's tracking events and an ad duration.
 */
package com.branelio.blsdk.Vast;

import org.json.JSONObject;

public class BLCustomVastModel {


    JSONObject companion;
    String apiFramework;
    JSONObject trackingEvents;
    int adDuration;

    public int getAdDuration() {
        return adDuration;
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public JSONObject getCompanion() {
        return companion;
    }

    public JSONObject getTrackingEvents() {
        return trackingEvents;
    }

    /**
     * Fields are read in order, and a missing apiFramework or companion throws and is swallowed.
     * That leaves the field that failed and all later ones at their earlier values. When
     * adDuration is absent it is set to -1.
     */
    public void setCustomVastModel(JSONObject jsonObject) {
        try {

            apiFramework = jsonObject.getString("apiFramework");

            companion = jsonObject.getJSONObject("companion");

            trackingEvents = companion.getJSONObject("trackingEvents");

            if (jsonObject.has("adDuration")) {
                adDuration = jsonObject.getInt("adDuration");
            } else {
                adDuration = -1;
            }

        } catch (Exception jsonException) {

        }
    }
}
