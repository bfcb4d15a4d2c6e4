/*
 * Wrapper holding a list of area results; the list is empty when the JSON omits it.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.List;

public class HomeAreaBasedResult {

    private List<AreaResult> areaResults = new ArrayList<>();

    public List<AreaResult> getAreaResults() {
        return areaResults;
    }
}
