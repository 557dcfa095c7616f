/*
 * Carries one device preference chosen by object_type device_preferences; as a primitive, the flag
 * reads false when the JSON omits it, and toString prints it.
 */
package com.tortenix.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DevicePreferences extends DynamicObject {
    @JsonProperty("upload_text_attachments_wifi_only")
    public boolean uploadTextAttachmentsWifiOnly;

    public boolean isUploadTextAttachmentsWifiOnly() {
        return uploadTextAttachmentsWifiOnly;
    }

    @Override
    public String toString() {
        return "DevicePreferences{" +
                "uploadTextAttachmentsWifiOnly=" + uploadTextAttachmentsWifiOnly +
                '}';
    }
}
