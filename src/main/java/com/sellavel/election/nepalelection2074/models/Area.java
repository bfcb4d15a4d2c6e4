/*
 * Gson-filled model for one electoral area. It holds the area's id, names and voter count, plus
 * the ids and names of the district and state it belongs to. The constructor sets nothing and
 * there are no setters, so values arrive through reflective deserialization.
 */
package com.sellavel.election.nepalelection2074.models;

public class Area implements Translatable {
    private long districtId;
    private String districtEnglishName;
    private String districtName;
    private long stateId;
    private String stateEnglishName;
    private String stateName;
    private long id;
    /**
     * Backs getNepaliName, so a JSON field called name fills what callers read as the Nepali name.
     */
    private String name;
    private String englishName;
    private int voters;

    public Area() {
    }

    public String getDistrictEnglishName() {
        return districtEnglishName;
    }

    public long getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getEnglishName() {
        return englishName;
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

    public int getVoters() {
        return voters;
    }
}
