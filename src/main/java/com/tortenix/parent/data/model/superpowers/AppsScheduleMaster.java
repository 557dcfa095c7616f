/*
 * Carries the overall schedule state for one parent, child and device as decoded from JSON. It
 * holds whether apps are currently disabled, plus two display strings. The class computes nothing
 * itself: it exposes the decoded values through getters, and toString quotes both strings for
 * logs.
 */
package com.tortenix.parent.data.model.superpowers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

public class AppsScheduleMaster extends ParentDynamicObject {

    @JsonProperty("parent_id")
    private long parentId;

    @JsonProperty("child_id")
    private long childId;

    @JsonProperty("device_id")
    private long deviceId;

    @JsonProperty("currently_disabled")
    private boolean currentlyDisabled;

    /**
     * Both text fields arrive already written in the JSON. Neither is derived here from
     * currentlyDisabled, so they can only change when the server sends new values.
     */
    @JsonProperty("status_text")
    private String statusText;

    @JsonProperty("until_next_schedule_text")
    private String untilNextScheduleText;

    public AppsScheduleMaster() {
    }

    public long getChildId() {
        return childId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getParentId() {
        return parentId;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getUntilNextScheduleText() {
        return untilNextScheduleText;
    }

    public boolean isCurrentlyDisabled() {
        return currentlyDisabled;
    }

    @Override
    public String toString() {
        return "AppsScheduleMaster{" +
                "parentId=" + parentId +
                ", childId=" + childId +
                ", deviceId=" + deviceId +
                ", currentlyDisabled=" + currentlyDisabled +
                ", statusText='" + statusText + '\'' +
                ", untilNextScheduleText='" + untilNextScheduleText + '\'' +
                '}';
    }
}
