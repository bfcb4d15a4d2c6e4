/*
 * Holds a user's contact details and moves them two ways: through Android Parcels, and to and from
 * the default SharedPreferences under fixed USER_* keys. The Parcel constructor reads the five
 * strings in exactly the order writeToParcel writes them, so both must change together.
 * getFromPreferences treats a missing or empty stored name as no saved contact.
 */
package com.sellavel.quiz.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

public class Contact implements Parcelable {
    public String name;
    public String address;
    public String phoneNumber;
    public String email;
    public String country;

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public static Contact getFromPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Contact localContact = new Contact();
        localContact.name = preferences.getString("USER_NAME", "");
        // Name is the presence marker: with no stored name the result is null and the other keys
        // are not read.
        if (localContact.name.isEmpty()) {
            return null;
        }
        localContact.address = preferences.getString("USER_ADDRESS", "");
        localContact.phoneNumber = preferences.getString("USER_PHONE", "");
        localContact.email = preferences.getString("USER_EMAIL", "");
        localContact.country = preferences.getString("USER_COUNTRY", "");
        return localContact;
    }

    public Contact() {
    }

    protected Contact(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.phoneNumber = in.readString();
        this.email = in.readString();
        this.country = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void saveToPreferences(Context context) {
        // Null fields remove their key rather than store null, and apply() writes in the
        // background; reading back with getFromPreferences turns removed keys into empty strings.
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("USER_NAME", name)
                .putString("USER_ADDRESS", address)
                .putString("USER_PHONE", phoneNumber)
                .putString("USER_EMAIL", email)
                .putString("USER_COUNTRY", country)
                .apply();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.email);
        dest.writeString(this.country);
    }
}
