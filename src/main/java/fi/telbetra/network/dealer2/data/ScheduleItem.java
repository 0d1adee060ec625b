package fi.telbetra.network.dealer2.data;

/**
 * Immutable holder of a single primitive int endDate, which therefore can never be null.
 */
public final class ScheduleItem {
    private final int endDate;
    public ScheduleItem(int endDate) {
        this.endDate = endDate;
    }
    public final int getEndDate() {
        return this.endDate;
    }
}
