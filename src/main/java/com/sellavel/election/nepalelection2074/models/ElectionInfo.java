/*
 * One named count in the info payload, which may nest further entries of the same shape.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.List;

public class ElectionInfo {
    public String name;
    public long count;
    public List<ElectionInfo> info = new ArrayList<>();
}
