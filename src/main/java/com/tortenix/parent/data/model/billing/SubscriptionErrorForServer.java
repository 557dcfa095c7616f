package com.tortenix.parent.data.model.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class SubscriptionErrorForServer {

    @JsonProperty("user_error")
    public String errorMessage;

    @JsonProperty("toStringVersion")
    public String toStringVersion;

    @JsonProperty("exception_stack")
    public String exceptionStack;

    @JsonProperty("intent_data")
    public HashMap<String,Object> intentData = new HashMap<>();

    @JsonProperty("parcel_data")
    public byte[] parcelData;


    /**
     * errorMessage is always kept. When errorDetails is null, every other field keeps its default.
     */
    public SubscriptionErrorForServer(Object errorDetails, String errorMessage) {
        this.errorMessage = errorMessage;
        if (errorDetails == null) {
            return;
        }

        toStringVersion = errorDetails.toString();

        // These checks are independent rather than else-if, so one object can fill several fields.
        // An Intent or a Bundle is also Parcelable, so it gets parcelData as well.
        if (errorDetails instanceof Throwable) {
            fromThrowable((Throwable)errorDetails);
        }

        if (errorDetails instanceof Intent) {
            fromIntent((Intent)errorDetails);
        }
        if (errorDetails instanceof Bundle) {
            fromBundle((Bundle)errorDetails);
        }

        if (errorDetails instanceof Parcelable) {
            fromParcelable((Parcelable)errorDetails);
        }
    }

    private void fromBundle(Bundle bundle) {
        for (String key : bundle.keySet()) {
            // Each value is wrapped recursively with a null message, so nested Bundles become
            // nested entries. A null value yields an entry holding only a null message.
            intentData.put(key, new SubscriptionErrorForServer(bundle.get(key), null));
        }
    }

    private void fromIntent(Intent intentDetails) {
        intentData.put("_intentAction", intentDetails.getAction());
        intentData.put("_intentCategories", intentDetails.getCategories());
        intentData.put("_intentData", intentDetails.getDataString());
        intentData.put("_intentComponent", intentDetails.getComponent());

        Bundle extras = intentDetails.getExtras();
        if (extras != null) {
            fromBundle(extras);
        }
    }

    private void fromParcelable(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        // marshall copies the bytes out before recycle returns the parcel to the pool.
        parcelable.writeToParcel(parcel, 0);

        parcelData = parcel.marshall();

        parcel.recycle();
    }

    private void fromThrowable(Throwable th) {

        StringWriter errors = new StringWriter();
        th.printStackTrace(new PrintWriter(errors));
        exceptionStack = errors.toString();

    }
}
