/*
 * Models one message inside a text thread. It holds a body, media and outgoing flags, a sender
 * name and contact id, a timestamp, and a list of TextAttachment objects, all decoded by Jackson.
 * The media flag and the attachments list are decoded separately and are never checked against
 * each other. toString includes each attachment's own toString output.
 */
package com.tortenix.parent.data.model.text_threads;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class TextMessage {

    @JsonProperty("id")
    private long id;

    @JsonProperty("body")
    private String body;

    @JsonProperty("media")
    private boolean media;

    @JsonProperty("outgoing")
    private boolean outgoing;

    @JsonProperty("sender_name")
    private String senderName;

    @JsonProperty("sender_contact_id")
    private long senderContactId;

    /**
     * The timestamp must arrive as a string in this pattern. The milliseconds part is required,
     * and Z expects a numeric offset such as +0000, so a string without the fractional seconds
     * will not parse.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ", shape = JsonFormat.Shape.STRING)
    @JsonProperty("timestamp")
    private Date timestamp;

    /**
     * This stays null when the attachments key is absent. getAttachments returns this same list
     * object, so callers share it with the model.
     */
    @JsonProperty("attachments")
    private List<TextAttachment> attachments;

    public TextMessage() {
    }

    public List<TextAttachment> getAttachments() {
        return attachments;
    }

    public String getBody() {
        return body;
    }

    public long getId() {
        return id;
    }

    public long getSenderContactId() {
        return senderContactId;
    }

    public String getSenderName() {
        return senderName;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isMedia() {
        return media;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    @Override
    public String toString() {
        return "TextMessage{" +
                "id=" + id +
                ", body='" + body + '\'' +
                ", media=" + media +
                ", outgoing=" + outgoing +
                ", senderName='" + senderName + '\'' +
                ", senderContactId=" + senderContactId +
                ", timestamp=" + timestamp +
                ", attachments=" + attachments +
                '}';
    }
}
