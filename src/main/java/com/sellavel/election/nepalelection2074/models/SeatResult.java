/*
 * Public-field holder for one seat type's party results and its total candidate count.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.List;

public class SeatResult {
    public List<PartyResult> partyResults = null;
    public String seatType;
    public String seatTypeEnglish;
    public long totalCandidates;
}
