/*
 * Holds a single boolean decoded from the JSON key new_content and read through getNewContent.
 * toString prints the value inside quotes even though it is a boolean.
 */
package com.tortenix.parent.data.model.text_threads;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

public class TextThreadNewContent extends ParentDynamicObject {

    @JsonProperty("new_content")
    private boolean newContent;

    public TextThreadNewContent() {
    }

    public boolean getNewContent() {
        return newContent;
    }

    @Override
    public String toString() {
        return "TextThreadNewContent{" +
                "newContent='" + newContent + '\'' +
                '}';
    }
}
