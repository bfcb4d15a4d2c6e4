/*
 * Keeps a year, month and day and moves them one day at a time, leaving month lengths, a reference
 * date and its weekday index to subclasses. addDays repeats addSingleDay or substractSingleDay,
 * getDaysSinceReferenceDate counts such steps to the reference, and getDayOfWeek offsets that
 * count from the reference weekday, indexing daysOfWeek with Sunday as 0.
 */
package com.norvofen.common.nepcal;

public abstract class BaseDate {

    protected int year;
    protected int month; // 1-12
    protected int day; // 1-31

    public BaseDate() {

    }

    public BaseDate(int yr, int mth, int day) {
        year = yr;
        month = mth;
        this.day = day;
    }

    static final public String[] daysOfWeek = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public abstract int referenceDayOfWeek();

    public abstract BaseDate getReferenceDate();

    /**
     * Zero changes nothing and negative counts step backwards; each day is a separate step, so the
     * cost grows with the size of the count.
     */
    public void addDays(int days) {

        int i;
        if (days > 0) {
            for (i = 0; i < days; i++) {
                addSingleDay();
            }
        }

        if (days < 0) {
            for (i = 0; i < (days * -1); i++) {
                substractSingleDay();
            }
        }
    }

    public void addSingleDay() {
        day++;

        // The length is read before month changes, so the rollover uses the month being left.
        if (day > getMaximumDaysInMonth()) {
            day = 1;
            month++;
            if (month > 12) {
                month = 1;
                year++;
            }
        }
    }

    public void addMonth(int mthFactor) {
        month += mthFactor;

        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }

    }

    public abstract int getMaximumDaysInMonth();

    public void setDate(int yr, int mth, int day) {
        year = yr;
        month = mth;
        this.day = day;
    }

    public int getDayOfWeek() {

        int deltaDays = getDaysSinceReferenceDate();

        // Example: three days before the reference gives -3, then 7 - 3 = 4, and a Sunday
        // reference (0) yields 4, Thursday; 0 or any multiple of -7 becomes 7, which mods to 0.
        if (deltaDays <= 0) {
            // add 7 to get the positive value
            deltaDays = 7 - ((-deltaDays) % 7);
        }

        int mod = deltaDays % 7;

        mod = (referenceDayOfWeek() + mod) % 7;

        return mod;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isBefore(BaseDate other) {

        // Compares year, then month, then day; equal dates return false.
        if (year < other.year) {
            return true;
        }
        if (year > other.year) {
            return false;
        }

        if (month < other.month) {
            return true;
        }
        if (month > other.month) {
            return false;
        }

        if (day < other.day) {
            return true;
        }
        return false;
    }

    public boolean equals(BaseDate other) {
        if ((day == other.day) && (month == other.month) && (year == other.year)) {
            return true;
        }

        return false;
    }

    // start from Sunday
    public String getDayOfWeekString() {
        return daysOfWeek[getDayOfWeek()];
    }

    public String currentMonth() {
        return "Base";
    }

    // calculate the days between this and the reference date
    public int getDaysSinceReferenceDate() {

        // Saved because when this date is earlier it becomes date1 and is stepped forward in place
        // up to the reference.
        int originalYear = year;
        int originalMonth = month;
        int originalDay = day;

        BaseDate date1;
        BaseDate date2;
        int sign = 1;

        if (isBefore(getReferenceDate())) {
            date1 = this;
            date2 = getReferenceDate();
            sign = -1;
        } else {
            date1 = getReferenceDate();
            date2 = this;
        }

        int diff = 0;
        while (date1.isBefore(date2)) {
            date1.addSingleDay();
            diff++;
        }

        year = originalYear;
        month = originalMonth;
        day = originalDay;
        // Negative when this date is earlier; one day before the reference gives -1.
        return diff * sign;
    }

    // set date from string
    // 2064/11/02
    public void setDate(String str) {

        // Fixed positions 0-3, 5-6 and 8-9: "2064/11/02" gives 2064, 11, 2; separators are not
        // checked and shorter strings throw StringIndexOutOfBoundsException.
        year = Integer.parseInt(str.substring(0, 4));
        month = Integer.parseInt(str.substring(5, 7));
        day = Integer.parseInt(str.substring(8, 10));

        System.out.println(year + " " + month + " " + day);

    }

    public String toString() {
        return this.getClass().getName() + " : " + year + "/" + month + "/" + day + " " + getDayOfWeekString();
    }

    public void substractSingleDay() {
        day--;
        if (day < 1) {
            // Month and year move back first so getMaximumDaysInMonth gives the previous month's
            // length; for EnglishDate 2024/3/1 becomes 2024/2/29.
            month--;
            if (month < 1) {
                year--;
                month = 12;
            }
            day = getMaximumDaysInMonth();
        }
    }
}
