/*
 * Wrapper holding featured candidates and featured districts as two lists. Each list starts empty,
 * so an omitted JSON field gives an empty list rather than null.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.List;

public class HomeFeaturedResult {


    private List<Candidate> featuredCandidates = new ArrayList<>();
    private List<District> featuredDistricts = new ArrayList<>();

    public List<Candidate> getFeaturedCandidates() {
        return featuredCandidates;
    }

    public List<District> getFeaturedDistricts() {
        return featuredDistricts;
    }
}
