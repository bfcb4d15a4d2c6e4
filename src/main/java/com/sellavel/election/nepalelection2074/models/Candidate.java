/*
 * Gson-filled model for one candidate. It holds names, district, state and area details, an image
 * url, the vote count, party details and symbols, and a win flag. It also carries a string map of
 * extra info and a list of similar candidates. The map and list start empty, so a field missing
 * from the JSON gives an empty collection rather than null.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Candidate implements Translatable {
    private long id;
    private String name;
    private String englishName;
    private String districtName;
    private String districtEnglishName;
    private String stateName;
    private String stateEnglishName;
    private long areaId;
    private String areaName;
    private String areaEnglishName;
    private String imageUrl;
    private long votes;
    private String partyName;
    private String partyEnglishName;
    private long partyId;
    private String symbol;
    private String partySymbol;
    /**
     * This is a boxed Boolean, so it stays null when the JSON leaves it out. Unboxing the result
     * of isWinner or getWinner into a boolean then throws a NullPointerException.
     */
    private Boolean isWinner;
    /**
     * Free-form key/value pairs from the payload; which keys are present depends entirely on the
     * JSON.
     */
    private Map<String, String> info = new HashMap<>();
    /**
     * The elements are Candidates themselves, so each one can carry its own similar list when the
     * JSON nests them.
     */
    private List<Candidate> similarCandidates = new ArrayList<>();

    public Candidate() {
    }

    public String getAreaEnglishName() {
        return areaEnglishName;
    }

    public long getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getDistrictEnglishName() {
        return districtEnglishName;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public Map<String, String> getInfo() {
        return info;
    }

    public String getNepaliName() {
        return name;
    }

    public String getPartyEnglishName() {
        return partyEnglishName;
    }

    public long getPartyId() {
        return partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getPartySymbol() {
        return partySymbol;
    }

    public List<Candidate> getSimilarCandidates() {
        return similarCandidates;
    }

    public String getStateEnglishName() {
        return stateEnglishName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getVotes() {
        return votes;
    }

    public Boolean isWinner() {
        return isWinner;
    }

    /**
     * Returns the same field as isWinner, so both names read the same value.
     */
    public Boolean getWinner() {
        return isWinner;
    }
}
