/*
 * A settings object selected by object_type settings, holding one flag that defaults to false.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Settings extends DynamicObject implements Serializable {

    @JsonProperty("use_stripe")
    public boolean useStripe;

}
