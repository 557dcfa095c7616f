/*
 * The account record that Jackson builds for object_type parent or whenever object_type is
 * missing. It carries identity, two tokens and the payment and status enums, whose strings convert
 * through their forValue methods.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class User extends DynamicObject {

    @JsonProperty("id")
    public long id;

    @JsonProperty("email")
    public String email;

    @JsonProperty("first_name")
    public String firstName;

    @JsonProperty("last_name")
    public String lastName;

    /**
     * An unrecognized payment_state string arrives as null, since PaymentState.forValue returns
     * null for it.
     */
    @JsonProperty("payment_state")
    public PaymentState paymentState;

    @JsonProperty("fentevel_status")
    public FenteVelStatus fenteVelStatus;

    /**
     * The JSON key login_token fills fenteVelToken, separate from the token field.
     */
    @JsonProperty("login_token")
    public String fenteVelToken;

    @JsonProperty("timezone")
    public String timezone;

    @JsonProperty("token")
    public String token;

    @JsonProperty("demo")
    public boolean demo;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public long getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public FenteVelStatus getFenteVelStatus() {
        return fenteVelStatus;
    }

    public String getFenteVelToken() {
        return fenteVelToken;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getToken() {
        return token;
    }

    public boolean isDemo() {
        return demo;
    }

    /**
     * Calling equals on the constant makes a null state read as unpaid; JsonIgnore keeps this
     * derived flag out of the serialized JSON.
     */
    @JsonIgnore
    public boolean isPaid() {
        return PaymentState.PAID.equals(paymentState);
    }

    /**
     * Only ACTIVE counts; PURCHASABLE, NOT_AVAILABLE and null all give false.
     */
    @JsonIgnore
    public boolean hasFenteVel() {
        return FenteVelStatus.ACTIVE.equals(fenteVelStatus);
    }
}
