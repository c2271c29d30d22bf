/*
 * Holds a start and an end BAbsTime, built either from two millisecond values or from a range
 * string.
 */
package com.belvanor.component;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;

public class TimeRange {
	/**
	 * Both fields start at now(), so a string that matches no rule leaves a window of about zero
	 * length at construction time.
	 */
	BAbsTime startTime = BAbsTime.now();
	BAbsTime endTime = BAbsTime.now();
	
	public BAbsTime getStartTime() {
		return startTime;
	}
	public BAbsTime getEndTime() {
		return endTime;
	}
	
	/**
	 * Both arguments are epoch milliseconds.
	 */
	public TimeRange (long inStart, long inEnd) {
		setStartTime(BAbsTime.make(inStart));
		setEndTime(BAbsTime.make(inEnd));
	}
	/**
	 * 
	 * @param range
	 * day,week,month,year
	 * OR start:end
	 */
	public TimeRange (String range) {
		Boolean used = false;
		// Named ranges reach back a fixed number of days from now; "week", for example, gives
		// start = now − 7 × 86,400,000 ms and end = now. Matching ignores case, and range must not
		// be null.
		if (range.equalsIgnoreCase("year")) {
			this.setStartTime(BAbsTime.make(BAbsTime.now().getMillis() - BRelTime.makeDays(365).getMillis()));
			this.setEndTime(BAbsTime.now());
			used = true;
		}
		
		if (range.equalsIgnoreCase("month")) {
			this.setStartTime(BAbsTime.make(BAbsTime.now().getMillis() - BRelTime.makeDays(31).getMillis()));
			this.setEndTime(BAbsTime.now());
			used = true;
		}
		
		if (range.equalsIgnoreCase("week")) {
			this.setStartTime(BAbsTime.make(BAbsTime.now().getMillis() - BRelTime.makeDays(7).getMillis()));
			this.setEndTime(BAbsTime.now());
			used = true;
		}
		
		if (range.equalsIgnoreCase("day")) {
			this.setStartTime(BAbsTime.make(BAbsTime.now().getMillis() - BRelTime.makeDays(1).getMillis()));
			this.setEndTime(BAbsTime.now());
			used = true;
		}
		
		if (!used) {
			// Otherwise a colon form such as "1000:5000" is read as start and end milliseconds,
			// and any further parts are ignored. A non-numeric part makes Long.valueOf throw
			// NumberFormatException.
			if (range.indexOf(':') >= 0) {
				String[] parts = range.split(":");
				this.setStartTime(BAbsTime.make(Long.valueOf(parts[0])));
				this.setEndTime(BAbsTime.make(Long.valueOf(parts[1])));
			}
		}
	}
	

	public void setStartTime(BAbsTime startTime) {
		this.startTime = startTime;
	}
	public void setEndTime(BAbsTime endTime) {
		this.endTime = endTime;
	}
}
