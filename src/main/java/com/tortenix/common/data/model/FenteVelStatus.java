/*
 * Maps the wire strings of a status to enum constants and back through one shared name table.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum FenteVelStatus {
    ACTIVE,
    PURCHASABLE,
    NOT_AVAILABLE;

    private static Map<String, FenteVelStatus> namesMap = new HashMap<String, FenteVelStatus>(3);
    static {
        namesMap.put("active", ACTIVE);
        namesMap.put("purchasable", PURCHASABLE);
        namesMap.put("not_available_for_partner", NOT_AVAILABLE);
    }

    /**
     * Input is lowercased first, so "ACTIVE" gives ACTIVE; an unlisted string gives null, and a
     * null value throws NullPointerException.
     */
    @JsonCreator
    public static FenteVelStatus forValue(String value) {
        return namesMap.get(value.toLowerCase());
    }

    /**
     * Finds the key by scanning the table, so NOT_AVAILABLE serializes as
     * not_available_for_partner.
     */
    @JsonValue
    public String toValue() {
        for (Map.Entry<String, FenteVelStatus> entry : namesMap.entrySet()) {
            if (entry.getValue() == this)
                return entry.getKey();
        }

        return null;
    }

}
