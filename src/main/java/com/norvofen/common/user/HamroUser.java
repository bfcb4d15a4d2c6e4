/*
 * Plain data holder for one user's ids, email, image fields and a free-form key/value property
 * map. HamroUserManager turns it to and from JSON with Gson, which by default uses these field
 * names as the JSON keys. Renaming a field therefore makes previously saved users load without
 * that value.
 */
package com.norvofen.common.user;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * A class representing a Hamro user.
 *
 */

public class HamroUser {
    private String coverImage;
    private String emailAddress;
    private String facebook_userID;
    private String google_userID;
    private String profileImage;
    /**
     * Starts empty, so setProperty and getProperty work on a new user without any setup.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();
    private String userID;
    private String username;

    private void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFacebook_userID() {
        return facebook_userID;
    }

    public String getGoogle_userID() {
        return google_userID;
    }

    public String getProfileImage() {
        return profileImage;
    }

    /**
     * Returns the map itself rather than a copy, so changes made through it change this user.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Gives null both for a missing key and for a key stored with a null value.
     */
    public Object getProperty(String key) {
        return properties.get(key);
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFacebook_userID(String facebook_userID) {
        this.facebook_userID = facebook_userID;
    }

    public void setGoogle_userID(String google_userID) {
        this.google_userID = google_userID;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setProperty(String key, Object value) {
        this.properties.put(key, value);
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
