/*
 * Seat-type result that adds leading and won seat counts and keeps party results in its own field.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.List;

public class SeatTypeResult extends SeatType {
    private long leadingSeatCount;
    private List<Party> partyResults;
    private long wonSeatCount;

    public long getLeadingSeatCount() {
        return leadingSeatCount;
    }

    /**
     * Returns this class's partyResults field, not the parent's parties list, so setParties has no
     * effect on what this returns.
     */
    @Override
    public List<Party> getPartyResults() {
        return partyResults;
    }

    public long getWonSeatCount() {
        return wonSeatCount;
    }
}
