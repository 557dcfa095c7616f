/*
 * Holds one app-override record that Jackson decodes from JSON. The JsonProperty keys in
 * snake_case, such as parent_id and ends_at, map onto private fields. The class has no setters, so
 * values are set during deserialization and read back through the getters. toString lists every
 * field for logging.
 */
package com.tortenix.parent.data.model.superpowers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

import java.util.Date;

public class AppsOverride extends ParentDynamicObject {

    @JsonProperty("parent_id")
    private long parentId;

    @JsonProperty("child_id")
    private long childId;

    @JsonProperty("device_id")
    private long deviceId;

    @JsonProperty("status")
    private String status;

    @JsonProperty("minutes")
    private int minutes;

    /**
     * No JsonFormat pattern is set on this field, unlike the timestamps in TextMessage, so the
     * mapper's own date settings decide how ends_at is parsed.
     */
    @JsonProperty("ends_at")
    private Date endsAt;

    public AppsOverride() {
    }

    public long getChildId() {
        return childId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public Date getEndsAt() {
        return endsAt;
    }

    public int getMinutes() {
        return minutes;
    }

    public long getParentId() {
        return parentId;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "AppsOverride{" +
                "parentId=" + parentId +
                ", childId=" + childId +
                ", deviceId=" + deviceId +
                ", status='" + status + '\'' +
                ", minutes=" + minutes +
                ", endsAt=" + endsAt +
                '}';
    }
}
