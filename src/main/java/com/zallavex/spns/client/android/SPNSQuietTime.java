package com.zallavex.spns.client.android;

import java.util.Calendar;

/**
 * Holds the quiet time setting. Quiet time is a period of time during which no push messages should be
 * authorized by the device. If there are notifications, they will have to wait in the user notifications
 * queue until the quiet time ends. Two settings can be configured: start time and end time. The values
 * should be correspond to clock time, for example: 21:00 and 6:00.
 */
public final class SPNSQuietTime {
	private final SPNSClockTime start;
	private final SPNSClockTime end;
	
	/**
	 * Creates a new instance of {@link SPNSQuietTime}.
	 * @param start The start time of the quiet time.
	 * @param end The end time of the quiet time.
	 */
	public SPNSQuietTime(final SPNSClockTime start, final SPNSClockTime end) {
		// Both bounds are required because isQuietNow and hashCode use them without null checks.
		if (start == null || end == null) {
			throw new IllegalArgumentException("The arguments cannot be null");
		}
		
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Gets the start time of the quiet time.
	 * @return The start time.
	 */
	public SPNSClockTime getStart() {
		return this.start;
	}
	
	/**
	 * Gets the end time of the quiet time.
	 * @return The end time.
	 */
	public SPNSClockTime getEnd() {
		return this.end;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		SPNSQuietTime that = (SPNSQuietTime) object;
		return (start.equals(that.start) && end.equals(that.end));

	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same two fields that equals compares, so equal instances hash alike.
		int result = this.start.hashCode();
		result = 31 * result + this.end.hashCode();
		return result;
	}
	
	/**
	 * Checks if currently quiet time is active.
	 * @return <code>true</code> if quiet time is active, <code>false</code> otherwise.
	 */
	boolean isQuietNow() {
		// Compares against the device's current clock time. Both bounds are inclusive.
		final int now = new SPNSClockTime(Calendar.getInstance()).getTotalMinutes();
		final int start = this.start.getTotalMinutes();
		final int end = this.end.getTotalMinutes();
		// For 21:00 to 6:00, start is after end, so the wrap branch applies: late evening passes
		// start <= now, early morning passes now <= end. Equal start and end is quiet only in that
		// one minute.
		if (start <= end) {
			return (start <= now && now <= end); 
		} else {
			// The period wraps around midnight
			return (start <= now || now <= end);
		}
	}
}
