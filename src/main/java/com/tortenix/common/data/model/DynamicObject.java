/*
 * Base of the polymorphic response objects. Jackson reads the object_type property to pick the
 * subclass, and both finder helpers scan a ResponseWrapper for the first item of one subtype.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Without an object_type property the object is read as User; the names child and adult both
 * produce Child.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "object_type",
        defaultImpl = User.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = User.class, name = "parent"),
        @JsonSubTypes.Type(value = Settings.class, name = "settings"),
        @JsonSubTypes.Type(value = Device.class, name = "device"),
        @JsonSubTypes.Type(value = Child.class, name = "child"),
        @JsonSubTypes.Type(value = Child.class, name = "adult"),
        @JsonSubTypes.Type(value = DeviceServices.class, name = "service_preferences"),
        @JsonSubTypes.Type(value = DevicePreferences.class, name = "device_preferences"),
})
public class DynamicObject extends ResponseWrapper.ObjectOrError {
    // Returns the first match in list order, or null when the list is null, empty or holds no
    // match.
    public static DeviceServices findDeviceServices(ResponseWrapper<DynamicObject> objects) {
        if (objects != null) {
            for (DynamicObject o : objects) {
                if (o instanceof DeviceServices) return (DeviceServices) o;
            }
        }
        return null;
    }

    public static DevicePreferences findDevicePreferences(ResponseWrapper<DynamicObject> objects) {
        if (objects != null) {
            for (DynamicObject o : objects) {
                if (o instanceof DevicePreferences) return (DevicePreferences) o;
            }
        }
        return null;
    }
}
