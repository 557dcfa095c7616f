/*
 * Describes one file attached to a text message: id, name, MIME type, file type, full and
 * thumbnail URLs, and a pending_wifi flag. Jackson fills the private fields through their
 * JsonProperty names, and TextMessage keeps a list of these. Unlike TextThread, this class does
 * not extend ParentDynamicObject.
 */
package com.tortenix.parent.data.model.text_threads;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TextAttachment {
    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("mime_type")
    private String mimeType;

    /**
     * url and thumbUrl stay as raw strings. No parsing or validation happens during
     * deserialization.
     */
    @JsonProperty("url")
    private String url;

    @JsonProperty("thumb_url")
    private String thumbUrl;

    @JsonProperty("file_type")
    private String fileType;

    @JsonProperty("pending_wifi")
    private boolean pendingWifi;

    public TextAttachment() {
    }

    public String getFileType() {
        return fileType;
    }

    public long getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPendingWifi() {
        return pendingWifi;
    }

    @Override
    public String toString() {
        return "TextAttachment{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", url='" + url + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", fileType='" + fileType + '\'' +
                ", pendingWifi=" + pendingWifi +
                '}';
    }
}
