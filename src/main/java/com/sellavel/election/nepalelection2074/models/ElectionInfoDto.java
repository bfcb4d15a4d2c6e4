/*
 * Top-level wrapper that Gson fills from the info JSON; its list defaults to empty.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.List;

public class ElectionInfoDto {
    public List<ElectionInfo> info = new ArrayList<>();
}
