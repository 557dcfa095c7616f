/*
 * Error payload from a response item; code reads 0 when absent.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerError {

    @JsonProperty("code")
    public int code;

    @JsonProperty("message")
    public String message;
}
