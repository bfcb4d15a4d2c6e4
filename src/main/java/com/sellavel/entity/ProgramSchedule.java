/*
 * Immutable entry for one program with its host and with start and end times kept as text.
 */
package com.sellavel.entity;

public class ProgramSchedule {
    private final String programName;
    private final String startTime;
    private final String endTime;
    private final String rj;

    /**
     * Arguments come in the order name, rj, start, end, which differs from the field order.
     */
    public ProgramSchedule(String programName, String rj, String startTime, String endTime) {
        super();
        this.programName = programName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.rj = rj;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Expects "HH:mm"; for example, "13:45" gives 13*60+45 = 825. Text without a colon throws
     * ArrayIndexOutOfBoundsException, and non-digit parts throw NumberFormatException.
     */
    public int getEndTimeAsMinFromMidNight() {
        String[] times = endTime.split(":");
        return Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
    }

    public String getProgramName() {
        return programName;
    }

    public String getRj() {
        return rj;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Same parsing as the end time, so "06:30" gives 390.
     */
    public int getStartTimeAsMinFromMidNight() {
        String[] times = startTime.split(":");
        return Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
    }
}
