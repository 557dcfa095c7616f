/*
 * Notification settings record with a numeric id, on/off flags for email and push, and the
 * parent_id key kept as a String in userId.
 */
package com.tortenix.parent.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.common.data.model.ResponseWrapper;

@SuppressWarnings("unused")
public class NotificationPreferences extends ResponseWrapper.ObjectOrError {

    @JsonProperty("id")
    public long id;
    @JsonProperty("email")
    public boolean email;
    @JsonProperty("push")
    public boolean push;
    @JsonProperty("parent_id")
    public String userId;

}
