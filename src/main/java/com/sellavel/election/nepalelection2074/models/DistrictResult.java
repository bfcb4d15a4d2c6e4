/*
 * A district together with its nested districts, its area results and a remark.
 */
package com.sellavel.election.nepalelection2074.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DistrictResult extends District {

    private List<District> districts = new ArrayList<>();
    /**
     * Gson fills this list from either an areaResults or a districtResults key, so both payload
     * shapes land here; serialization always writes areaResults.
     */
    @SerializedName(value = "areaResults", alternate = "districtResults")
    public List<AreaResult> areaResults = new ArrayList<>();
    private ElectionRemark electionRemark;

    public List<AreaResult> getAreaResults() {
        return areaResults;
    }

    public List<District> getDistricts() {
        return districts;
    }

    public ElectionRemark getRemarks() {
        return electionRemark;
    }
}
