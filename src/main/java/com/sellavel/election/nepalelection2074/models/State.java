/*
 * Province-level entity holding its names, id, district count and a list of seat types. Seat types
 * are found by key and cached in a map.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State implements Translatable {
    private String englishName;
    private String name;
    private List<SeatType> areas = new ArrayList<>();
    private long id;
    private Map<String, SeatType> seatTypes = new HashMap<>();
    private int districtCount;

    public int getDistrictCount() {
        return districtCount;
    }

    @Override
    public String getEnglishName() {
        return englishName;
    }

    public long getId() {
        return id;
    }

    @Override
    public String getNepaliName() {
        return name;
    }

    /**
     * Returns the cached entry when there is one. Otherwise it scans areas for the first seat type
     * whose key equals the given key, caches it and returns it. Returns null when nothing matches;
     * misses are not cached, so each later call scans again.
     */
    public SeatType getSeatType(String key) {
        // Rebuilds the cache if it was left null, for example by a null value in deserialised
        // data.
        if (seatTypes == null) {
            seatTypes = new HashMap<>();
        }
        if (!seatTypes.containsKey(key)) {
            for (SeatType seatType : areas) {
                if (seatType.getSeatType().equals(key)) {
                    seatTypes.put(key, seatType);
                    return seatTypes.get(key);
                }
            }
        }
        return seatTypes.get(key);
    }
}
