/*
 * Holds one scheduled broadcast as a Serializable set of public fields, and derives from them a
 * display title, video and warning flags, and whether it is on air now. Equality and hashing use
 * the same fields: start time, duration, name, description, channel, images, video and online
 * rights. The id, series, season, episode and age fields play no part. The reference fields among
 * these are dereferenced directly, so they must be non-null whenever instances are compared or
 * hashed.
 */
package app.guide;

import fk.ImageKey;

import fi.pridarel.core.cos.other.OnlineRights;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import org.apache.commons.lang3.StringUtils;

public class Broadcast implements Serializable {
    public int id;
    public int season_id;
    public int series_id;
    public DateTime startTime;
    public Interval interval;
    public int durationMinutes;
    public int channel;
    public List<String> warning_symbols;
    public String name;
    public String description;
    public String seriesName;
    public String episodeName;
    public String episodeNumber;
    public int agelimit;
    public int video;
    public List<OnlineRights> online_rights;
    public Map<ImageKey, String> images;

    /**
     * Joins the non-empty parts with " - ". For example, series "News", number "5" and name
     * "Pilot" give "News - 5 - Pilot", and number "5" alone gives "News - Jakso 5". An episode
     * name without a number is left out, and when no part applies the plain name is returned.
     */
    public String getDisplayTitle() {
        final List<String> parts = new ArrayList<>(3);

        if (!StringUtils.isEmpty(seriesName)) parts.add(seriesName);
        final boolean hasName = !StringUtils.isEmpty(episodeName);
        final boolean hasNumber = !StringUtils.isEmpty(episodeNumber);

        if (hasNumber && hasName) {
            parts.add(episodeNumber);
            parts.add(episodeName);
        } else if (hasNumber) {
            parts.add("Jakso " + episodeNumber);
        }

        return parts.isEmpty() ? name : StringUtils.join(parts, " - ");
    }

    /**
     * Any positive video value counts as having video; zero or a negative value does not.
     */
    public boolean hasVideo() { return video > 0; }

    /**
     * Each check needs warning_symbols to be non-null and matches the exact string code, so "01"
     * would not count as "1".
     */
    public boolean hasWarningSymbol1() { return warning_symbols.contains("1"); }
    public boolean hasWarningSymbol2() { return warning_symbols.contains("2"); }
    public boolean hasWarningSymbol3() { return warning_symbols.contains("3"); }
    public boolean hasWarningSymbol4() { return warning_symbols.contains("4"); }

    /**
     * True when the current instant lies inside interval, start included and end excluded;
     * interval must be set.
     */
    public boolean isOngoing() {
        return interval.containsNow();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        //noinspection ConstantConditions
        final Broadcast broadcast = (Broadcast) o;

        if (durationMinutes != broadcast.durationMinutes) return false;
        if (channel != broadcast.channel) return false;
        if (video != broadcast.video) return false;
        if (!startTime.equals(broadcast.startTime)) return false;
        if (!name.equals(broadcast.name)) return false;
        if (!description.equals(broadcast.description)) return false;
        if (!images.equals(broadcast.images)) return false;
        return online_rights.equals(broadcast.online_rights);
    }

    @Override
    public int hashCode() {
        int result = startTime.hashCode();
        result = 31 * result + durationMinutes;
        result = 31 * result + name.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + channel;
        result = 31 * result + images.hashCode();
        result = 31 * result + video;
        result = 31 * result + online_rights.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return String.format("Broadcast[%s, %s]", name, startTime);
    }
}
