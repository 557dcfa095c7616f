/*
 * Message screen sent by the server, where format picks a plain text, no-new-backups or
 * not-activated layout and the other fields hold the texts for that layout. Jackson fills the
 * private fields through the public no-arg constructor. The static MOCK factories build sample
 * screens through the private constructor. writeToParcel and the Parcel constructor let an
 * instance pass between Android components, and the isFormat helpers test which layout applies.
 */
package com.tortenix.parent.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InfoScreen extends ParentDynamicObject implements Parcelable {

    /**
     * Format values that the isFormat methods below compare case-insensitively.
     */
    public static final String FORMAT_TEXT = "text";
    public static final String FORMAT_NO_NEW_BACKUPS = "no_new_backups";
    public static final String FORMAT_NOT_ACTIVATED = "not_activated";

    /**
     * Sample not-activated screen with two paragraphs, the second holding a markdown-style link to
     * an app-scheme route. backButton stays false because the private constructor does not take
     * it.
     */
    public static InfoScreen MOCK_NOT_ACTIVATED() {
        return new InfoScreen(
                FORMAT_NOT_ACTIVATED,
                null,
                null,
                null,
                null,
                "The MDM profile has been removed from the device.",
                "[Tap here](tortenix://install-mdm-instructions) for instructions to fix this.",
                null
        );
    }

    /**
     * Same format with every text null, for a screen that has nothing to show.
     */
    public static InfoScreen MOCK_NOT_ACTIVATED_NULL() {
        return new InfoScreen(
                FORMAT_NOT_ACTIVATED,
                null,
                null,
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Sample no-new-backups screen that fills the three backup texts and leaves body and
     * paragraphs null.
     */
    public static InfoScreen MOCK_NO_NEW_BACKUPS() {
        return new InfoScreen(
                FORMAT_NO_NEW_BACKUPS,
                null,
                "The device has not backed up since the last time you downloaded content." +
                        " The last backup was November 21, 2017 2:16pm EST." +
                        " You can check again in 1 hour and 40 minutes.",
                "To avoid overloading the servers, we only check for backups every 2 hours.",
                "Would you like us to email you instructions on how to make sure backups are " +
                        "working properly?",
                null,
                null,
                null
        );
    }

    /**
     * Sample text screen whose body shows the {{settings-icon}} and {{auto-login-params}}
     * placeholders that the text itself says the client must replace.
     */
    public static InfoScreen MOCK_TEXT() {
        return new InfoScreen(
                FORMAT_TEXT,
                "This is an example with the [Settings icon {{settings-icon}}]" +
                        "(tortenix://fentevel-settings) that links to the settings tab." +
                        " The {{settings-icon}} tag should be replaced by the actual settings icon" +
                        " image. Here is an external link [support portal]" +
                        "(https://some-external-link.com). If a link has an \"auto-login-params\"" +
                        " tag like [this link](https://www.app-vendor.example/some-url" +
                        "{{auto-login-params}}), the client should replace {{auto-login-params}}" +
                        " with the necessary params to log in the user when opened in the" +
                        " external web browser.",
                null,
                null,
                null,
                null,
                null,
                null
        );
    }

    @JsonProperty("format")
    private String format;

    @JsonProperty("body")
    private String body;

    /**
     * No constructor here sets this, so it is false unless the JSON or a Parcel provides it.
     */
    @JsonProperty("back_button")
    private boolean backButton;

    @JsonProperty("last_backup_text")
    private String lastBackupText;

    @JsonProperty("explanation_text")
    private String explanationText;

    @JsonProperty("email_instructions_text")
    private String emailInstructionsText;

    @JsonProperty("paragraph1")
    private String paragraph1;

    @JsonProperty("paragraph2")
    private String paragraph2;

    @JsonProperty("paragraph3")
    private String paragraph3;

    /**
     * Required by Jackson, which creates the object empty and then assigns the annotated private
     * fields.
     */
    public InfoScreen() {}

    /**
     * Takes every field except backButton, in the order the factories pass them.
     */
    private InfoScreen(String format,
                       String body,
                       String lastBackupText,
                       String explanationText,
                       String emailInstructionsText,
                       String paragraph1,
                       String paragraph2,
                       String paragraph3
    ) {
        this.format = format;
        this.body = body;
        this.lastBackupText = lastBackupText;
        this.explanationText = explanationText;
        this.emailInstructionsText = emailInstructionsText;
        this.paragraph1 = paragraph1;
        this.paragraph2 = paragraph2;
        this.paragraph3 = paragraph3;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and an int, with no file descriptors.
        return 0;
    }

    public String getBody() {
        return body;
    }

    public String getEmailInstructionsText() {
        return emailInstructionsText;
    }

    public String getExplanationText() {
        return explanationText;
    }

    public String getFormat() {
        return format;
    }

    public String getLastBackupText() {
        return lastBackupText;
    }

    public String getParagraph1() {
        return paragraph1;
    }

    public String getParagraph2() {
        return paragraph2;
    }

    public String getParagraph3() {
        return paragraph3;
    }

    public boolean isBackButton() {
        return backButton;
    }

    /**
     * A null format makes all three checks false. Otherwise case is ignored, so NO_NEW_BACKUPS
     * also matches.
     */
    public boolean isFormatNoNewBackups() {
        return format != null && format.equalsIgnoreCase(FORMAT_NO_NEW_BACKUPS);
    }

    public boolean isFormatNotActivated() {
        return format != null && format.equalsIgnoreCase(FORMAT_NOT_ACTIVATED);
    }

    public boolean isFormatText() {
        return format != null && format.equalsIgnoreCase(FORMAT_TEXT);
    }

    @Override
    public String toString() {
        return "InfoScreen{" +
                "format='" + format + '\'' +
                ", body='" + body + '\'' +
                ", backButton=" + backButton +
                ", lastBackupText='" + lastBackupText + '\'' +
                ", explanationText='" + explanationText + '\'' +
                ", emailInstructionsText='" + emailInstructionsText + '\'' +
                ", paragraph1 = '" + paragraph1 + '\'' +
                ", paragraph2 = '" + paragraph2 + '\'' +
                ", paragraph3 = '" + paragraph3 + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // Writes the eight strings in field order and backButton last as 1 or 0. The Parcel
        // constructor must read in exactly this sequence, or values shift into the wrong fields.
        parcel.writeString(format);
        parcel.writeString(body);
        parcel.writeString(lastBackupText);
        parcel.writeString(explanationText);
        parcel.writeString(emailInstructionsText);
        parcel.writeString(paragraph1);
        parcel.writeString(paragraph2);
        parcel.writeString(paragraph3);
        parcel.writeInt(backButton ? 1 : 0);
    }

    protected InfoScreen(android.os.Parcel in) {
        this.format = in.readString();
        this.body = in.readString();
        this.lastBackupText = in.readString();
        this.explanationText = in.readString();
        this.emailInstructionsText = in.readString();
        this.paragraph1 = in.readString();
        this.paragraph2 = in.readString();
        this.paragraph3 = in.readString();
        // Any nonzero int reads as true, which matches the 1 written for true.
        this.backButton = in.readInt() != 0;
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR field by name to rebuild single
     * instances and arrays.
     */
    public static final Parcelable.Creator<InfoScreen> CREATOR =
            new Parcelable.Creator<InfoScreen>() {
                @Override
                public InfoScreen createFromParcel(android.os.Parcel source) {
                    return new InfoScreen(source);
                }

                @Override
                public InfoScreen[] newArray(int size) {
                    return new InfoScreen[size];
                }
    };
}
