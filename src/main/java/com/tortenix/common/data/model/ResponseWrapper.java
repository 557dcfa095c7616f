/*
 * A response is a JSON array of items that may each carry an error, and getError surfaces the
 * first one.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ResponseWrapper<T extends ResponseWrapper.ObjectOrError> extends ArrayList<T> {

    /**
     * Skips null items and returns null for an empty list or for items without errors.
     */
    @JsonIgnore
    public ServerError getError() {
        if (this.size() > 0) {
            for (T item: this) {
                if ((item != null) && (item.error != null))
                    return item.error;
            }
        }

        return null;
    }

    public static class ObjectOrError {
        @JsonProperty("error")
        public ServerError error;
    }

}
