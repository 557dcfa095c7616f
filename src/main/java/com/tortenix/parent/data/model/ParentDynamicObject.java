/*
 * Polymorphic base for the objects the parent-side API returns in mixed lists. Jackson reads each
 * object's object_type property, picks the registered subclass, and falls back to InfoScreen when
 * the property is missing or names no registered type. The static helpers then scan a deserialized
 * list by runtime type. Single-object finders return the first match or null, and list finders
 * copy every match into a new list. clearInfoScreen edits the caller's list in place.
 */
package com.tortenix.parent.data.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.calls.PhoneCall;
import com.tortenix.parent.data.model.contacts.Contact;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceServices;
import com.tortenix.parent.data.model.safer_text.FenteVelILootResult;
import com.tortenix.parent.data.model.safer_text.FenteVelImportState;
import com.tortenix.parent.data.model.superpowers.AppsOverride;
import com.tortenix.parent.data.model.superpowers.AppsSchedule;
import com.tortenix.parent.data.model.superpowers.AppsScheduleMaster;
import com.tortenix.parent.data.model.text_threads.TextThread;
import com.tortenix.parent.data.model.text_threads.TextThreadNewContent;
import com.tortenix.parent.data.model.web.WebVisit;

import java.util.ArrayList;
import java.util.List;

@JsonSubTypes({
        // Each name must equal an object_type string the server sends. An object whose name is not
        // listed here is built as an InfoScreen.
        @JsonSubTypes.Type(name = "device", value = FenteVelDeviceInfo.class),
        @JsonSubTypes.Type(name = "iloot_result", value = FenteVelILootResult.class),
        @JsonSubTypes.Type(name = "import_state", value = FenteVelImportState.class),
        @JsonSubTypes.Type(name = "info_screen", value = InfoScreen.class),
        @JsonSubTypes.Type(name = "new_content_for_thread", value = TextThreadNewContent.class),
        @JsonSubTypes.Type(name = "text_thread", value = TextThread.class),
        @JsonSubTypes.Type(name = "contact", value = Contact.class),
        @JsonSubTypes.Type(name = "phone_call", value = PhoneCall.class),
        @JsonSubTypes.Type(name = "web_visit", value = WebVisit.class),
        @JsonSubTypes.Type(name = "device_app", value = AppOfConcernSmall.class),
        @JsonSubTypes.Type(name = "itunes_app", value = AppOfConcernIOS.class),
        @JsonSubTypes.Type(name = "android_app", value = AppOfConcernAndroid.class),
        @JsonSubTypes.Type(name = "apps_schedule", value = SuperpowersSchedule.class),
        @JsonSubTypes.Type(name = "apps_schedule_master", value = AppsScheduleMaster.class),
        @JsonSubTypes.Type(name = "apps_schedule", value = AppsSchedule.class),
        @JsonSubTypes.Type(name = "apps_override", value = AppsOverride.class),
        @JsonSubTypes.Type(name = "service_preferences", value = FenteVelDeviceServices.class),

})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "object_type",
        defaultImpl = InfoScreen.class,
        visible = false
)
public class ParentDynamicObject extends ResponseWrapper.ObjectOrError {

    // Date pattern with milliseconds and a numeric zone offset such as +0000, which Z produces.
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /* Utils */

    public static FenteVelDeviceInfo findFenteVelDeviceInfo(ArrayList<ParentDynamicObject> pdoList) {
        // Returns the first device-info object in list order and ignores any later ones.
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof FenteVelDeviceInfo) {
                    return (FenteVelDeviceInfo) thisPdo;
                }
            }
        }
        return null;
    }

    // Same first-match scan for the device services object: a null list or no match gives null.
    public static FenteVelDeviceServices findFenteVelDeviceServices(ArrayList<ParentDynamicObject> pdoList) {
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof FenteVelDeviceServices) {
                    return (FenteVelDeviceServices) thisPdo;
                }
            }
        }
        return null;
    }

    // First FenteVelILootResult in list order, or null when there is none.
    public static FenteVelILootResult findFenteVelILootResult(ArrayList<ParentDynamicObject> pdoList) {
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof FenteVelILootResult) {
                    return (FenteVelILootResult) thisPdo;
                }
            }
        }
        return null;
    }

    // First import-state object, or null for a null list, an empty list or no match.
    public static FenteVelImportState findFenteVelImportState(ArrayList<ParentDynamicObject> pdoList) {
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof FenteVelImportState) {
                    return (FenteVelImportState) thisPdo;
                }
            }
        }
        return null;
    }

    // Picks the first InfoScreen, including objects that became InfoScreen through the
    // missing-type fallback.
    public static InfoScreen findFenteVelInfoScreen(ArrayList<ParentDynamicObject> pdoList) {
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof InfoScreen) {
                    return (InfoScreen) thisPdo;
                }
            }
        }
        return null;
    }

    // Only the first new-content object is returned, and later ones are not reached by this
    // method.
    public static TextThreadNewContent findTextThreadNewContentObject(ArrayList<ParentDynamicObject> pdoList) {
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof TextThreadNewContent) {
                    return (TextThreadNewContent) thisPdo;
                }
            }
        }
        return null;
    }

    // Unlike the other finders, this one accepts any List. The result is a new ArrayList, so
    // adding to it never changes the input.
    public static ArrayList<TextThread> findTextThreads(List<ParentDynamicObject> pdoList) {
        ArrayList<TextThread> output = new ArrayList<>();
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof TextThread) {
                    output.add((TextThread)thisPdo);
                }
            }
        }
        return output;
    }

    // List finders like this one keep input order and can return an empty list but never null.
    public static ArrayList<Contact> findContacts(ArrayList<ParentDynamicObject> pdoList) {
        ArrayList<Contact> output = new ArrayList<>();
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof Contact) {
                    output.add((Contact)thisPdo);
                }
            }
        }
        return output;
    }
    // Every PhoneCall in input order, copied into a new list.
    public static ArrayList<PhoneCall> findPhoneCalls(ArrayList<ParentDynamicObject> pdoList) {
        ArrayList<PhoneCall> output = new ArrayList<>();
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof PhoneCall) {
                    output.add((PhoneCall)thisPdo);
                }
            }
        }
        return output;
    }

    // Every WebVisit in input order. The input list is left unchanged.
    public static ArrayList<WebVisit> findWebVisits(ArrayList<ParentDynamicObject> pdoList) {
        ArrayList<WebVisit> output = new ArrayList<>();
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof WebVisit) {
                    output.add((WebVisit) thisPdo);
                }
            }
        }
        return output;
    }

    // instanceof also matches AppOfConcernIOS and AppOfConcernAndroid, which extend
    // AppOfConcernSmall through AppOfConcernLarge, so detailed and summary app records come back
    // together in list order.
    public static ArrayList<AppOfConcernSmall> findAppsOfConcernSmall(ArrayList<ParentDynamicObject> pdoList) {
        ArrayList<AppOfConcernSmall> output = new ArrayList<>();
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof AppOfConcernSmall) {
                    output.add((AppOfConcernSmall) thisPdo);
                }
            }
        }
        return output;
    }

    // Returns the first object whose runtime type is SuperpowersSchedule or a subclass of it.
    public static SuperpowersSchedule findSuperpowersSchedule(ArrayList<ParentDynamicObject> pdoList) {
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof SuperpowersSchedule) {
                    return (SuperpowersSchedule) thisPdo;
                }
            }
        }
        return null;
    }

    // First AppsScheduleMaster in list order, or null.
    public static AppsScheduleMaster findAppsScheduleMaster(ArrayList<ParentDynamicObject> pdoList) {
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof AppsScheduleMaster) {
                    return (AppsScheduleMaster) thisPdo;
                }
            }
        }
        return null;
    }

    // Collects every AppsSchedule, unlike findAppsScheduleMaster, which stops at the first match.
    public static ArrayList<AppsSchedule> findAppsSchedule(ArrayList<ParentDynamicObject> pdoList) {
        ArrayList<AppsSchedule> output = new ArrayList<>();
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof AppsSchedule) {
                    output.add((AppsSchedule) thisPdo);
                }
            }
        }
        return output;
    }

    // Every AppsOverride in list order, in a new list.
    public static ArrayList<AppsOverride> findAppsOverride(ArrayList<ParentDynamicObject> pdoList) {
        ArrayList<AppsOverride> output = new ArrayList<>();
        if (pdoList != null) {
            for (ParentDynamicObject thisPdo : pdoList) {
                if (thisPdo instanceof AppsOverride) {
                    output.add((AppsOverride) thisPdo);
                }
            }
        }
        return output;
    }

    public static void clearInfoScreen(ArrayList<ParentDynamicObject> pdoList) {
        // A null or empty list returns at once. Otherwise the caller's own list is changed.
        if (pdoList == null || pdoList.isEmpty()) return;
        // Matches are gathered first and removed after the loop, because removing from an
        // ArrayList during its for-each iteration throws ConcurrentModificationException.
        ArrayList<ParentDynamicObject> toBeRemoved = new ArrayList<>();
        for (ParentDynamicObject thisPdo : pdoList) {
            if (thisPdo instanceof InfoScreen) {
                toBeRemoved.add(thisPdo);
            }
        }
        // removeAll drops every element equal to a collected one, so a list with several
        // InfoScreen objects ends with none.
        pdoList.removeAll(toBeRemoved);
    }

    // Same test as findFenteVelInfoScreen, so any InfoScreen counts whatever its format.
    public static boolean hasInfoScreen(ArrayList<ParentDynamicObject> pdoList) {
        // A null or empty list gives false, since the finder returns null for both.
        return findFenteVelInfoScreen(pdoList) != null;
    }

}
