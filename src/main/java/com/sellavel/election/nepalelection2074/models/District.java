/*
 * Gson-filled model for one district: its id, Nepali and English names, an icon string, the owning
 * state's number, id and names, and the voter count.
 */
package com.sellavel.election.nepalelection2074.models;

public class District implements Translatable {
    private long id;
    private String name;
    private String englishName;
    private String icon;
    /**
     * stateNo and stateId are separate JSON fields; getStateNumber returns stateNo, not the id.
     */
    private long stateNo;
    private long stateId;
    private String stateName;
    private String stateEnglishName;
    private long voters;

    public District() {
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getNepaliName() {
        return name;
    }

    public String getStateEnglishName() {
        return stateEnglishName;
    }

    public long getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public long getStateNumber() {
        return stateNo;
    }

    public long getVoters() {
        return voters;
    }
}
