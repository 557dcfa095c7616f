/*
 * Puts an outgoing payload under the JSON key data; the empty constructor leaves data null.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RequestWrapper<T> {
    public RequestWrapper(T data) {
        this.data = data;
    }
    public RequestWrapper() {

    }

    @JsonProperty("data")
    public T data;

}
