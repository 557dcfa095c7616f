/*
 * Describes a weekly apps schedule for one parent, child and device. It has a name, seven day
 * flags, start and end times held as separate hour and minute ints, and an active flag. Jackson
 * fills it from JSON keys such as sun and start_hour. The Parcelable side lets the same object
 * pass between Android components. A Parcel carries no field names, so writeToParcel and the
 * Parcel constructor must handle the same fields in exactly the same order and with the same
 * types.
 */
package com.tortenix.parent.data.model.superpowers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

public class AppsSchedule extends ParentDynamicObject implements Parcelable {

    @JsonProperty("id")
    private long id;

    @JsonProperty("parent_id")
    private long parentId;

    @JsonProperty("child_id")
    private long childId;

    @JsonProperty("device_id")
    private long deviceId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("sun")
    private boolean sun;

    @JsonProperty("mon")
    private boolean mon;

    @JsonProperty("tue")
    private boolean tue;

    @JsonProperty("wed")
    private boolean wed;

    @JsonProperty("thu")
    private boolean thu;

    @JsonProperty("fri")
    private boolean fri;

    @JsonProperty("sat")
    private boolean sat;

    @JsonProperty("start_hour")
    private int startHour;

    @JsonProperty("start_minute")
    private int startMinute;

    @JsonProperty("end_hour")
    private int endHour;

    @JsonProperty("end_minute")
    private int endMinute;

    @JsonProperty("active")
    private boolean active;

    public AppsSchedule() {
    }

    /**
     * Reads values back in the order writeToParcel wrote them. A new field needs its read and its
     * write inserted at the same position in both methods; otherwise every later value is read
     * from the wrong place.
     */
    protected AppsSchedule(Parcel in) {
        id = in.readLong();
        parentId = in.readLong();
        childId = in.readLong();
        deviceId = in.readLong();
        name = in.readString();
        // Each boolean travels as one byte, and any nonzero byte reads as true, which matches the
        // 1 or 0 that writeToParcel writes.
        sun = in.readByte() != 0;
        mon = in.readByte() != 0;
        tue = in.readByte() != 0;
        wed = in.readByte() != 0;
        thu = in.readByte() != 0;
        fri = in.readByte() != 0;
        sat = in.readByte() != 0;
        startHour = in.readInt();
        startMinute = in.readInt();
        endHour = in.readInt();
        endMinute = in.readInt();
        active = in.readByte() != 0;
    }

    /**
     * Android calls this when unparceling. createFromParcel hands off to the Parcel constructor,
     * and newArray allocates an array of the requested size whose slots all start as null.
     */
    public static final Creator<AppsSchedule> CREATOR = new Creator<AppsSchedule>() {
        @Override
        public AppsSchedule createFromParcel(Parcel in) {
            return new AppsSchedule(in);
        }

        @Override
        public AppsSchedule[] newArray(int size) {
            return new AppsSchedule[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor, so no content flag needs to be set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(parentId);
        dest.writeLong(childId);
        dest.writeLong(deviceId);
        // Parcel.writeString accepts null and readString gives null back, so a missing name
        // survives the round trip.
        dest.writeString(name);
        dest.writeByte((byte) (sun ? 1 : 0));
        dest.writeByte((byte) (mon ? 1 : 0));
        dest.writeByte((byte) (tue ? 1 : 0));
        dest.writeByte((byte) (wed ? 1 : 0));
        dest.writeByte((byte) (thu ? 1 : 0));
        dest.writeByte((byte) (fri ? 1 : 0));
        dest.writeByte((byte) (sat ? 1 : 0));
        // The four time values are copied as received. Nothing here checks hour or minute ranges
        // or compares the start with the end.
        dest.writeInt(startHour);
        dest.writeInt(startMinute);
        dest.writeInt(endHour);
        dest.writeInt(endMinute);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    public long getChildId() {
        return childId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFri() {
        return fri;
    }

    public boolean isMon() {
        return mon;
    }

    public boolean isSat() {
        return sat;
    }

    public boolean isSun() {
        return sun;
    }

    public boolean isThu() {
        return thu;
    }

    public boolean isTue() {
        return tue;
    }

    public boolean isWed() {
        return wed;
    }

    @Override
    public String toString() {
        return "AppsSchedule{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", childId=" + childId +
                ", deviceId=" + deviceId +
                ", name='" + name + '\'' +
                ", sun=" + sun +
                ", mon=" + mon +
                ", tue=" + tue +
                ", wed=" + wed +
                ", thu=" + thu +
                ", fri=" + fri +
                ", sat=" + sat +
                ", startHour=" + startHour +
                ", startMinute=" + startMinute +
                ", endHour=" + endHour +
                ", endMinute=" + endMinute +
                ", active=" + active +
                '}';
    }
}
