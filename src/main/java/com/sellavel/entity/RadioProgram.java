/*
 * Serializable, mutable bean for a radio program: its name, host, days, and lists of start and end
 * times as text. Getters return the stored references, so a caller changing a returned list or
 * array also changes this object.
 */
package com.sellavel.entity;

import java.io.Serializable;
import java.util.List;

public class RadioProgram implements Serializable {
    private String program;
    private List<String> starttimes;
    private List<String> endtimes;
    private String rj;
    private int[] days;

    public int[] getDays() {
        return days;
    }

    public List<String> getEndtimes() {
        return endtimes;
    }

    public String getProgram() {
        return program;
    }

    public String getRj() {
        return rj;
    }

    public List<String> getStarttimes() {
        return starttimes;
    }

    public void setDays(int[] days) {
        this.days = days;
    }

    public void setEndtimes(List<String> endtimes) {
        this.endtimes = endtimes;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public void setRj(String rj) {
        this.rj = rj;
    }

    public void setStarttimes(List<String> starttimes) {
        this.starttimes = starttimes;
    }
}
