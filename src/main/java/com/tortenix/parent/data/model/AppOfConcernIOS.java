/*
 * iOS form of the detailed app record: the bundle id comes from the JSON key bundle and the
 * platform is reported as ios.
 */
package com.tortenix.parent.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class AppOfConcernIOS extends AppOfConcernLarge {

    @JsonProperty("bundle")
    public String bundleOrPackage;

    @Override
    public String getOperatingSystem() {
        return "ios";
    }

}
