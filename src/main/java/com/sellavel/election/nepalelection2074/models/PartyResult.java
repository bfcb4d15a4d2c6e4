/*
 * A party together with a seat type string, a list of parties, candidate results and a single
 * candidate. The lists start empty when the JSON omits them.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.List;

public class PartyResult extends Party {
    private String seatType;

    private List<Party> parties = new ArrayList<>();
    private List<Candidate> candidateResults = new ArrayList<>();
    /**
     * Package-private with no getter, so only code in this package can read it directly.
     */
    Candidate candidate;

    public PartyResult() {
    }

    public List<Candidate> getCandidateResults() {
        return candidateResults;
    }

    public List<Party> getParties() {
        return parties;
    }

    public String getSeatType() {
        return seatType;
    }
}
