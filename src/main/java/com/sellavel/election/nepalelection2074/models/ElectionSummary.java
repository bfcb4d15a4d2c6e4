/*
 * Holds per-seat-type results and picks out the house and state assembly entries by their seat
 * type code.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.List;

public class ElectionSummary {
    private List<SeatTypeResult> seatTypeResults = new ArrayList<>();

    public ElectionSummary() {
    }

    /**
     * Returns the first result whose seat type equals "HOR" exactly, matching case, or null when
     * none matches. A null seat type throws here, unlike the case-insensitive lookups in Party.
     */
    public SeatType getHouseRepresentatives() {
        for (SeatTypeResult seatTypeResult : seatTypeResults) {
            if (seatTypeResult.getSeatType().equals("HOR")) {
                return seatTypeResult;
            }
        }
        return null;
    }

    /**
     * Same search for "SA"; the first match wins and null means no entry.
     */
    public SeatType getStateAssembly() {
        for (SeatTypeResult seatTypeResult : seatTypeResults) {
            if (seatTypeResult.getSeatType().equals("SA")) {
                return seatTypeResult;
            }
        }
        return null;
    }

    public void setSeatTypeResults(List<SeatTypeResult> seatTypeResults) {
        this.seatTypeResults = seatTypeResults;
    }

}
