/*
 * Seat totals and party list for one seat category, with its display names exposed through
 * Translatable. getSeatType returns the key that State uses to look a category up.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.List;

public class SeatType implements Translatable {
    private String seatType;

    /**
     * Starts as an empty list, not null, until setParties replaces it.
     */
    private List<Party> parties = new ArrayList<>();
    private int seats;
    private int currentSeats;
    private int completedSeats;
    private String type;
    private String englishType;

    public int getCompletedSeats() {
        return completedSeats;
    }

    public int getCurrentSeats() {
        return currentSeats;
    }

    @Override
    public String getEnglishName() {
        return englishType;
    }

    /**
     * The Nepali display name comes from the type field, and the English one from englishType.
     */
    @Override
    public String getNepaliName() {
        return type;
    }

    public List<Party> getPartyResults() {
        return parties;
    }

    public String getSeatType() {
        return seatType;
    }

    public int getSeats() {
        return seats;
    }

    public void setCurrentSeats(int currentSeats) {
        this.currentSeats = currentSeats;
    }

    public void setParties(List<Party> parties) {
        this.parties = parties;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }
}
