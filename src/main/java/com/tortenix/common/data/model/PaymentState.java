/*
 * Converts payment-state strings to constants when reading JSON and back when writing it, using
 * one table of six lowercase keys.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum PaymentState {
    PAID,
    UNPAID,
    FAILED_INITIAL_CHARGE,
    GRACE_PERIOD,
    FAILED_RENEWAL,
    EXPIRED_MEMBER_CARD;

    private static Map<String, PaymentState> namesMap = new HashMap<String, PaymentState>(6);
    static {
        namesMap.put("paid", PAID);
        namesMap.put("unpaid", UNPAID);
        namesMap.put("failed_initial_charge", FAILED_INITIAL_CHARGE);
        namesMap.put("grace_period", GRACE_PERIOD);
        namesMap.put("failed_renewal", FAILED_RENEWAL);
        namesMap.put("expired_member_card", EXPIRED_MEMBER_CARD);
    }

    /**
     * Lowercases before lookup, so "Grace_Period" yields GRACE_PERIOD; unknown text yields null,
     * and null input throws NullPointerException.
     */
    @JsonCreator
    public static PaymentState forValue(String value) {
        return namesMap.get(value.toLowerCase());
    }

    /**
     * Linear scan of the six entries; each constant has exactly one key, so the result is never
     * null.
     */
    @JsonValue
    public String toValue() {
        for (Map.Entry<String, PaymentState> entry : namesMap.entrySet()) {
            if (entry.getValue() == this)
                return entry.getKey();
        }

        return null;
    }

}
