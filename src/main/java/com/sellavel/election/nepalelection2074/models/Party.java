/*
 * Gson-filled model for a party: id, names, short name, overall won and leading seat counts,
 * symbol, and a list of per-seat-type results. The House and State getters search that list for
 * the entry whose seat type is "HOR" or "SA", ignoring case. They return that entry's won or
 * leading count, or 0 when nothing matches.
 */
package com.sellavel.election.nepalelection2074.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Party implements Translatable {
    /**
     * Gson reads the id from either an id or a partyId key, so both payload shapes fill the same
     * field.
     */
    @SerializedName(value = "id", alternate = "partyId")
    private long id;
    private String name;
    private String englishName;
    private String shortName;
    private long wonSeatCount;
    private long leadingSeatCount;
    private String symbol;
    private List<SeatTypeResult> results = new ArrayList<>();

    public Party() {
    }

    public String getEnglishName() {
        return englishName;
    }

    /**
     * The first matching entry wins, so a later duplicate HOR entry is ignored. The result is 0
     * both when the entry is missing and when its count really is zero, so callers cannot tell the
     * two apart.
     */
    public long getHouseLeadingSeatCount() {
        for (SeatTypeResult seatTypeResult : results) {
            // Calling equalsIgnoreCase on the literal keeps a null seat type from throwing; "hor"
            // or "Hor" match as well.
            if ("HOR".equalsIgnoreCase(seatTypeResult.getSeatType())) {
                return seatTypeResult.getLeadingSeatCount();
            }
        }
        return 0;
    }

    public long getHouseWonSeatCount() {
        for (SeatTypeResult seatTypeResult : results) {
            if ("HOR".equalsIgnoreCase(seatTypeResult.getSeatType())) {
                return seatTypeResult.getWonSeatCount();
            }
        }
        return 0;
    }

    public long getId() {
        return id;
    }

    /**
     * This top-level count is its own JSON field and is not summed from the per-seat-type results.
     */
    public long getLeadingSeatCount() {
        return leadingSeatCount;
    }

    public String getNepaliName() {
        return name;
    }

    public List<SeatTypeResult> getSeatTypeResults() {
        return results;
    }

    public String getShortName() {
        return shortName;
    }

    public long getStateLeadingSeatCount() {
        for (SeatTypeResult seatTypeResult : results) {
            if ("SA".equalsIgnoreCase(seatTypeResult.getSeatType())) {
                return seatTypeResult.getLeadingSeatCount();
            }
        }
        return 0;
    }

    public long getStateWonSeatCount() {
        for (SeatTypeResult seatTypeResult : results) {
            if ("SA".equalsIgnoreCase(seatTypeResult.getSeatType())) {
                return seatTypeResult.getWonSeatCount();
            }
        }
        return 0;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getWonSeatCount() {
        return wonSeatCount;
    }
}
