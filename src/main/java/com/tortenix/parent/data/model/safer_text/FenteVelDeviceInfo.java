package com.tortenix.parent.data.model.safer_text;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

import java.util.Date;

/**
 * Filled by Jackson through annotated private fields, and has no setters.
 */
public class FenteVelDeviceInfo extends ParentDynamicObject {
    @JsonProperty("id")
    private long id;

    @JsonProperty("os")
    private String os;

    @JsonProperty("name")
    private String name;

    @JsonProperty("child_id")
    private long childId;

    @JsonProperty("finished_fentevel_setup")
    private boolean finishedFenteVelSetup;

    /**
     * Uses the same pattern as lastICloudImport: Z takes a numeric offset such as +0200, and
     * milliseconds have three digits.
     */
    @JsonProperty("last_update")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    private Date lastUpdate;

    @JsonProperty("last_icloud_import")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    private Date lastICloudImport;

    /**
     * The server sets this flag, and it is read exactly as sent.
     */
    @JsonProperty("time_to_import_from_icloud")
    private boolean timeToImportFromICloud;

    /**
     * These are counts of new items per category. A key missing from the JSON leaves its count at
     * 0.
     */
    @JsonProperty("texts_new")
    private int textsNew;

    @JsonProperty("phone_calls_new")
    private int phoneCallsNew;

    @JsonProperty("contacts_new")
    private int contactsNew;

    @JsonProperty("web_visits_new")
    private int webVisitsNew;

    /**
     * Jackson calls this constructor and then sets the private fields directly.
     */
    public FenteVelDeviceInfo() {

    }

    public long getChildId() {
        return childId;
    }

    public int getContactsNew() {
        return contactsNew;
    }

    public long getId() {
        return id;
    }

    public Date getLastICloudImport() {
        return lastICloudImport;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public String getName() {
        return name;
    }

    public String getOs() {
        return os;
    }

    public int getPhoneCallsNew() {
        return phoneCallsNew;
    }

    public int getTextsNew() {
        return textsNew;
    }

    public int getWebVisitsNew() {
        return webVisitsNew;
    }

    public boolean isFinishedFenteVelSetup() {
        return finishedFenteVelSetup;
    }

    public boolean isTimeToImportFromICloud() {
        return timeToImportFromICloud;
    }

    @Override
    public String toString() {
        return "FenteVelDeviceInfo{" +
                "id=" + id +
                ", childId=" + childId +
                ", os='" + os + '\'' +
                ", name='" + name + '\'' +
                ", finishedFenteVelSetup=" + finishedFenteVelSetup +
                ", lastUpdate=" + lastUpdate +
                ", lastICloudImport=" + lastICloudImport +
                ", timeToImportFromICloud=" +timeToImportFromICloud +
                ", textsNew=" + textsNew +
                ", phoneCallsNew=" + phoneCallsNew +
                ", contactsNew=" + contactsNew +
                ", webVisitsNew=" + webVisitsNew +
                '}';
    }
}
