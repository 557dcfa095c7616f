/*
 * Represents a conversation thread: a string id, participant contact ids and names, a body and
 * timestamp, and its TextMessage list, all filled by Jackson. parseContactNames is static and
 * turns a list of names into one comma-separated line, moving entries that UrlOpener.isUrl accepts
 * after the rest.
 */
package com.tortenix.parent.data.model.text_threads;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

import java.util.ArrayList;
import java.util.Date;

import utils.UrlOpener;

public class TextThread extends ParentDynamicObject {

    @JsonProperty("id")
    private String id;

    @JsonProperty("contact_ids")
    private ArrayList<Long> contactIds;

    @JsonProperty("contact_names")
    private ArrayList<String> contactNames;

    @JsonProperty("body")
    private String body;

    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ", shape = JsonFormat.Shape.STRING)
    @JsonProperty("timestamp")
    private Date timestamp;

    @JsonProperty("texts")
    private ArrayList<TextMessage> texts;

    public TextThread() {
    }

    /**
     * Returns a new, empty TextThread instead of a copy, so none of this object's field values
     * carry over.
     */
    @Override
    protected TextThread clone() throws CloneNotSupportedException {
        return new TextThread();
    }

    public String getBody() {
        return body;
    }

    public ArrayList<Long> getContactIds() {
        return contactIds;
    }

    public ArrayList<String> getContactNames() {
        return contactNames;
    }

    public String getId() {
        return id;
    }

    public ArrayList<TextMessage> getTexts() {

        return texts;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Makes two passes so that entries accepted by UrlOpener.isUrl come after all the others, and
     * each group keeps its original order. The separator is added only when the builder already
     * holds text. For example, with only X a URL, the list Ann, X, Bob becomes "Ann, Bob, X". A
     * null list returns null, and an empty list returns an empty string.
     */
    public static String parseContactNames(ArrayList<String> contactNames) {

        if (contactNames != null) {
            StringBuilder contactNameBuilder = new StringBuilder();

            for (String contactName : contactNames) {
                if (!UrlOpener.isUrl(contactName)) {
                    if (contactNameBuilder.length() > 0)
                        contactNameBuilder.append(", ");

                    contactNameBuilder.append(contactName);
                }
            }

            for (String contactName : contactNames) {
                if (UrlOpener.isUrl(contactName)) {
                    if (contactNameBuilder.length() > 0)
                        contactNameBuilder.append(", ");

                    contactNameBuilder.append(contactName);
                }
            }

            return contactNameBuilder.toString();
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "TextThread{" +
                "id='" + id + '\'' +
                ", contactNames=" + contactNames +
                ", body='" + body + '\'' +
                ", timestamp=" + timestamp +
                ", texts=" + texts +
                '}';
    }
}
