/*
 * Jackson fills the private fields by their JSON keys. The getters make missing data safe to use:
 * the name is joined and trimmed, and the lists are never null.
 */
package com.tortenix.parent.data.model.contacts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact from the child's device ("contact"). Filled by Jackson through annotated private fields.
 */
public class Contact extends ParentDynamicObject {
    @JsonProperty("id")
    private long id;
    @JsonProperty("first_name")
    private String firstName;
    @JsonProperty("last_name")
    private String lastName;
    @JsonProperty("phone_numbers")
    private List<String> phoneNumbers = new ArrayList<>();
    @JsonProperty("emails")
    private List<String> emails = new ArrayList<>();

    public long getId() {
        return id;
    }

    /**
     * First and last name joined by a space; never null (empty when the contact has no name).
     */
    public String getFirstAndLastName() {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        // For example, first " Ann " and no last name give "Ann"; with neither name the result is
        // "".
        return (first + " " + last).trim();
    }

    public List<String> getPhoneNumbers() {
        // Returns the field itself, so changes write into the contact. A null field gives a fresh,
        // unattached list.
        return phoneNumbers == null ? new ArrayList<String>() : phoneNumbers;
    }

    public List<String> getEmails() {
        return emails == null ? new ArrayList<String>() : emails;
    }
}
