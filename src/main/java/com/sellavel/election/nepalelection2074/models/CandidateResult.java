/*
 * A candidate that also carries a list of further candidates, which is empty when the JSON omits
 * it.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.List;

public class CandidateResult extends Candidate {
    private List<Candidate> candidateResult = new ArrayList<>();

    public List<Candidate> getCandidateResult() {
        return candidateResult;
    }
}
