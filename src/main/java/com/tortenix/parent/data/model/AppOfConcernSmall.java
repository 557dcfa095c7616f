/*
 * Summary app record with id, name, danger level, identifier, icon and install dates, read by
 * Jackson. DangerLevel maps lowercase JSON strings to enum constants in both directions through
 * one shared map.
 */
package com.tortenix.parent.data.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class AppOfConcernSmall extends ParentDynamicObject {

    @JsonProperty("id")
    public long id;

    @JsonProperty("name")
    public String name;

    public enum DangerLevel {
        Red,
        Yellow,
        Black;

        @JsonCreator
        public static DangerLevel forValue(String value) {
            // The input is lowercased before lookup, so RED and Red both give Red, while a name
            // missing from the map yields null.
            return namesMap.get(value.toLowerCase());
        }

        @JsonValue
        public String toValue() {
            // Finds this constant's key by scanning the map, so Yellow is written as yellow.
            for (Map.Entry<String, DangerLevel> entry : namesMap.entrySet()) {
                if (entry.getValue() == this)
                    return entry.getKey();
            }

            return null;
        }


        private static Map<String, DangerLevel> namesMap = new HashMap<>(2);

        static {
            namesMap.put("red", Red);
            namesMap.put("yellow", Yellow);
            namesMap.put("black", Black);
        }
    }

    @JsonProperty("level")
    public DangerLevel level;

    /**
     * AppOfConcernIOS and AppOfConcernAndroid declare their own bundleOrPackage bound to other
     * keys, which hides this field. Code holding an AppOfConcernSmall reference reads this one.
     */
    @JsonProperty("bundle_or_package")
    public String bundleOrPackage;

    @JsonProperty("icon_url")
    public String icon;

    @JsonProperty("installed")
    public Date installed;

    @JsonProperty("uninstalled")
    public Date uninstalled;

    @JsonProperty("reinstalled")
    public Date reinstalled;

}
