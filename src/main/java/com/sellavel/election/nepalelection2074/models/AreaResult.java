/*
 * An area plus its result: candidate results, a remark, a final flag, nested areas and a seat type
 * string. Both lists start empty, so their getters return an empty list rather than null when the
 * JSON leaves them out.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.List;

public class AreaResult extends Area {

    private List<Candidate> candidateResults = new ArrayList<>();
    private ElectionRemark electionRemark;
    private boolean isResultFinal;
    private List<Area> areas = new ArrayList<>();
    private String seatType;

    public AreaResult() {
    }

    public List<Area> getAreas() {
        return areas;
    }

    public List<Candidate> getCandidateResults() {
        return candidateResults;
    }

    public ElectionRemark getRemarks() {
        return electionRemark;
    }

    public String getSeatType() {
        return seatType;
    }

    public boolean isResultFinal() {
        return isResultFinal;
    }
}
