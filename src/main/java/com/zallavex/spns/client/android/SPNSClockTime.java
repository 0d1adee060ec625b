/*
 * Holds a time of day as hours and minutes that cannot change after construction, is checked when
 * built, and converts to and from minutes since midnight.
 */
package com.zallavex.spns.client.android;

import java.util.Calendar;
import java.util.Locale;

public final class SPNSClockTime
{

    private final int hours;
    private final int minutes;

    public SPNSClockTime(final int aHours, final int aMinutes)
    {
        // Every constructor goes through this check, so 24:00 and negative parts are rejected.
        if (aHours < 0 || aHours >= 24 || aMinutes < 0 || aMinutes >= 60) {
            throw new IllegalArgumentException("The hours must be between 0 and 23, and the minutes must be between 0 and 59");
        }
        this.hours = aHours;
        this.minutes = aMinutes;
    }

    /**
     * @param totalMinutes the total number of minutes, i.e. hours * 60 + minutes.
     */
    SPNSClockTime(final int totalMinutes)
    {
        // Example: 125 gives 2:05. 1440 gives 24:00 and is rejected above, and -5 gives 0 hours
        // and -5 minutes, which is also rejected.
        this(totalMinutes / 60, totalMinutes % 60);
    }

    SPNSClockTime(final Calendar calendar)
    {
        this(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public int getHours()
    {
        return hours;
    }

    public int getMinutes()
    {
        return minutes;
    }

    int getTotalMinutes()
    {
        // The largest valid value, 23*60+59 = 1439, fits in a short, so the cast does not change
        // the result.
        return (short)(hours * 60 + minutes);
    }

    @Override
    public String toString()
    {
        return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
    }

    @Override
    public boolean equals(final Object other)
    {
        if (this == other){ return true; }
        if (other == null || getClass() != other.getClass()) {return false; }

        SPNSClockTime that = (SPNSClockTime)other;
        return hours == that.hours && minutes == that.minutes;

    }

    @Override
    public int hashCode()
    {
        // Equal times have equal hours and minutes and so equal total minutes, which keeps
        // hashCode consistent with equals.
        return getTotalMinutes();
    }

}
