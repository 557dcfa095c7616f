/*
 * Holds one device record read from or written to JSON, including a registration code and its
 * expiry. The expiry travels as an ISO-8601 string but is stored as a Date, and the getter and
 * setter pair converts it in each direction.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class Device extends DynamicObject implements Serializable {

    /**
     * These values are compared against operatingSystem, which carries the raw os key.
     */
    public static final String OS_IOS = "ios";
    public static final String OS_ANDROID = "android";

    @JsonProperty("id")
    public long id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("registration_code")
    public String registrationCode;

    /**
     * A null expiry serializes as null. A fresh formatter per call keeps DateFormat state
     * unshared.
     */
    @JsonProperty("registration_code_expires_at")
    public String getRegistrationCodeExpiresAt() {
        if (registrationCodeExpiresAt == null) return null;
        ISO8601DateFormat dateFormat = new ISO8601DateFormat();
        return dateFormat.format(registrationCodeExpiresAt);
    }

    /**
     * A null or unparseable string stores the current time instead of leaving the field null.
     */
    @JsonProperty("registration_code_expires_at")
    public void setRegistrationCodeExpiresAt(String value) {
        if (value != null){
            try {
                ISO8601DateFormat dateFormat = new ISO8601DateFormat();
                registrationCodeExpiresAt = dateFormat.parse(value);
            } catch (ParseException e) {
                registrationCodeExpiresAt = new Date();
                e.printStackTrace();
            }

        }else{
            registrationCodeExpiresAt = new Date();
        }
    }

    public Date registrationCodeExpiresAt;

    @JsonProperty("mdm_installed")
    public boolean mdmInstalled;

    @JsonProperty("installed")
    public boolean installed;

    @JsonProperty("registered")
    public boolean registered;

    @JsonProperty("os")
    public String operatingSystem;

    @JsonProperty("child_id")
    public long childId;
}
