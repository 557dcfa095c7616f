package com.tortenix.parent.data.model.safer_text;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

/**
 * Each flag is a primitive boolean, so a key missing from the JSON reads as false.
 */
public class FenteVelDeviceServices extends ParentDynamicObject {
    @JsonProperty("sms")
    public boolean sms;

    @JsonProperty("sms_content")
    public boolean smsContent;

    @JsonProperty("contacts")
    public boolean contacts;

    @JsonProperty("phone_calls")
    public boolean phoneCalls;

    @JsonProperty("web_history")
    public boolean webHistory;

    /**
     * The JSON key is network, while the field is named hasNetwork.
     */
    @JsonProperty("network")
    public boolean hasNetwork;

    @JsonProperty("gps")
    public boolean gps;

    @JsonProperty("adult_media")
    public boolean adultMedia;

    /**
     * Getters box primitive fields into Boolean, so they never return null.
     */
    public Boolean getAdultMedia() {
        return adultMedia;
    }

    public Boolean getContacts() {
        return contacts;
    }

    public Boolean getGps() {
        return gps;
    }

    public Boolean getHasNetwork() {
        return hasNetwork;
    }

    public Boolean getPhoneCalls() {
        return phoneCalls;
    }

    public Boolean getSms() {
        return sms;
    }

    public Boolean getSmsContent() {
        return smsContent;
    }

    public Boolean getWebHistory() {
        return webHistory;
    }

    @Override
    public String toString() {
        return
                "FenteVelDeviceServices{" +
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
