/*
 * Immutable pair of the current program and a list of the following ones; the list reference is
 * kept as passed in.
 */
package com.sellavel.entity;

import java.util.List;

public class UpcomingPrograms {
    private final ProgramSchedule current;

    private final List<ProgramSchedule> nextList;

    public UpcomingPrograms(ProgramSchedule current, List<ProgramSchedule> nextList) {
        super();
        this.current = current;
        this.nextList = nextList;
    }

    public ProgramSchedule getCurrent() {
        return current;
    }

    public List<ProgramSchedule> getNextList() {
        return nextList;
    }
}
