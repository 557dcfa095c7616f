/*
 * Holds per-service on/off flags for a device, chosen by object_type service_preferences and found
 * in a response with DynamicObject.findDeviceServices.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DeviceServices extends DynamicObject implements Serializable {

    /**
     * Boxed Booleans stay null when a key is absent, so callers can tell unset from false;
     * unboxing a null one into a boolean throws NullPointerException.
     */
    @JsonProperty("sms")
    public Boolean sms;

    @JsonProperty("sms_content")
    public Boolean smsContent;

    @JsonProperty("contacts")
    public Boolean contacts;

    @JsonProperty("phone_calls")
    public Boolean phoneCalls;

    @JsonProperty("web_history")
    public Boolean webHistory;

    /**
     * The JSON key network fills hasNetwork.
     */
    @JsonProperty("network")
    public Boolean hasNetwork;

    @JsonProperty("gps")
    public Boolean gps;

    @JsonProperty("adult_media")
    public Boolean adultMedia;

    /**
     * Each getter hands back the stored value unchanged, null included.
     */
    public Boolean getSms() {
        return sms;
    }

    public Boolean getSmsContent() {
        return smsContent;
    }

    public Boolean getContacts() {
        return contacts;
    }

    public Boolean getPhoneCalls() {
        return phoneCalls;
    }

    public Boolean getWebHistory() {
        return webHistory;
    }

    public Boolean getHasNetwork() {
        return hasNetwork;
    }

    public Boolean getGps() {
        return gps;
    }

    public Boolean getAdultMedia() {
        return adultMedia;
    }

    /**
     * Prints every flag, showing null for absent ones.
     */
    @Override
    public String toString() {
        return "DeviceServices{" +
                "sms=" + sms +
                ", smsContent=" + smsContent +
                ", contacts=" + contacts +
                ", phoneCalls=" + phoneCalls +
                ", webHistory=" + webHistory +
                ", hasNetwork=" + hasNetwork +
                ", gps=" + gps +
                ", adultMedia=" + adultMedia +
                '}';
    }
}
