/*
 * Deserialized for object_type child or adult, this holds a profile: the JSON key first_name lands
 * in name, alongside its devices, birthdate and timezone.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Child extends DynamicObject implements Serializable {

    @JsonProperty("id")
    public long id;

    @JsonProperty("first_name")
    public String name;

    @JsonProperty("devices")
    public ArrayList<Device> devices = new ArrayList<>();

    @JsonProperty("birthdate")
    public Date birthDate;

    @JsonProperty("timezone")
    public String timezone;
}
