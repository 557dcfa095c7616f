/*
 * Jackson fills the private fields by their JSON keys and parses the timestamp from text; the
 * getters return null for missing keys.
 */
package com.tortenix.parent.data.model.web;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

import java.util.Date;

/**
 * A page visited on the child's device ("web_visit"). Filled by Jackson through annotated private
 * fields.
 */
public class WebVisit extends ParentDynamicObject {
    @JsonProperty("title")
    private String title;
    @JsonProperty("url")
    private String url;
    /**
     * Parsed with the TIMESTAMP_FORMAT pattern inherited from ParentDynamicObject, so a
     * differently shaped string fails the whole object.
     */
    @JsonProperty("timestamp")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = TIMESTAMP_FORMAT)
    private Date timestamp;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
