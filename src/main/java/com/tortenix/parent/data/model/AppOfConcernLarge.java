/*
 * Abstract detailed app record that adds ratings, age limits, review texts and parent guides to
 * the summary fields. Jackson fills it from snake_case keys, and the two platform subclasses
 * supply getOperatingSystem. The constructor starts every list empty, and nested Rating and
 * ParentGuide objects are built one per entry of their JSON arrays.
 */
package com.tortenix.parent.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@SuppressWarnings("unused")
public abstract class AppOfConcernLarge extends AppOfConcernSmall {

    @JsonProperty("age_rating")
    public long ageRating;

    @JsonProperty("developer")
    public String developer;

    @JsonProperty("summary")
    public String summary;

    @JsonProperty("bottom_line")
    public String bottomLine;

    /**
     * A JSON description key also lands in appStoreDescription, so when both keys are present the
     * one parsed later is kept.
     */
    @JsonProperty("description")
    public void setAlternateDescription(String description) {
        this.appStoreDescription = description;
    }
    @JsonProperty("app_store_description")
    public String appStoreDescription;

    @JsonProperty("red_ratings")
    public ArrayList<AppOfConcernLarge.Rating> redRatings;

    @JsonProperty("yellow_ratings")
    public ArrayList<AppOfConcernLarge.Rating> yellowRatings;

    @JsonProperty("red_age")
    public long redAgeRating;

    @JsonProperty("yellow_age")
    public long yellowAgeRating;

    @JsonProperty("store_age")
    public long storeAgeRating;

    @JsonProperty("talking_to_children")
    public String talkingToChildren;

    @JsonProperty("more_info")
    public String moreInfo;

    @JsonProperty("parent_guides")
    public ArrayList<AppOfConcernLarge.ParentGuide> parentGuides;

    @JsonProperty("outdated")
    public boolean outdated;

    /**
     * Ignored by Jackson, so the computed platform name is never written out as a property.
     */
    @JsonIgnore
    public abstract String getOperatingSystem();

    public static class Rating {
        @JsonProperty("title")
        public String title;
        @JsonProperty("score")
        public int score;
    }

    public static class ParentGuide {
        @JsonProperty("title")
        public String title;

        // Staging links are rewritten to point at the production host
        public void setUrl(String url) {
            // The raw value is stored first, so null stays null. String.replace then swaps every
            // occurrence of the staging host, not only the first.
            this.url = url;
            if (url != null && url.contains("staging.app-vendor.example")) {
                this.url = url.replace("staging.app-vendor.example", "www.app-vendor.example");
            }
        }

        @JsonProperty("url")
        public String url;

    }

    /**
     * Because of these empty lists, a payload that omits red_ratings, yellow_ratings or
     * parent_guides leaves callers an empty list instead of null.
     */
    public AppOfConcernLarge() {
        redRatings = new ArrayList<>();
        yellowRatings = new ArrayList<>();
        parentGuides = new ArrayList<>();
    }


}
