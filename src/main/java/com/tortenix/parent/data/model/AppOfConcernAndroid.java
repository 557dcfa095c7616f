/*
 * Android form of the detailed app record: the package name comes from the JSON key package and
 * the platform is reported as android.
 */
package com.tortenix.parent.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class AppOfConcernAndroid extends AppOfConcernLarge {

    @JsonProperty("package")
    public String bundleOrPackage;

    @Override
    public String getOperatingSystem() {
        return "android";
    }

}
