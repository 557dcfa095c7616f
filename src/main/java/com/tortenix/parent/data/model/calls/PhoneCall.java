package com.tortenix.parent.data.model.calls;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

import java.util.Date;

/**
 * Filled by Jackson through annotated private fields. There are no setters, so instances are
 * read-only to callers.
 */
public class PhoneCall extends ParentDynamicObject {
    @JsonProperty("id")
    private long id;
    @JsonProperty("contact_name")
    private String contactName;
    @JsonProperty("contact_id")
    private long contactId;
    @JsonProperty("phone_number")
    private String phoneNumber;
    @JsonProperty("outgoing")
    private boolean outgoing;

    /**
     * Z expects a numeric offset such as +0200, and milliseconds need three digits. Input in any
     * other shape fails to parse.
     */
    @JsonProperty("timestamp")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    private Date timestamp;

    /**
     * Kept as the server's string. It is not converted to a number or a time unit.
     */
    @JsonProperty("duration")
    private String duration;

    public long getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    @Override
    public String toString() {
        return "PhoneCall{" +
                "id=" + id +
                ", contactName='" + contactName + '\'' +
                ", contactId=" + contactId +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", outgoing=" + outgoing +
                ", timestamp=" + timestamp +
                ", duration='" + duration + '\'' +
                '}';
    }
}
