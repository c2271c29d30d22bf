/*
 * Builds TimeframeHelper objects that set how a dashboard period is labelled, stepped back, rolled
 * up and sized, for a day, week, month or year, or for a custom millisecond range. Each nested
 * subclass supplies a label pattern, a backward step, a rollup interval and a total length. The
 * shared behaviour comes from TimeframeHelper. build(String) maps a keyword or a "start:end"
 * string to a subclass, and build(long, long) picks a keyword from the length of a span and passes
 * it on.
 */
package com.belvanor.dashboard;

import com.belvanor.dashboard.performance.PerformanceDatum;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.baja.history.ext.BHistoryExt;
import javax.baja.sys.BRelTime;

import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeframeHelperBuilder {

	static class TimeframeHelperDay extends TimeframeHelper {

		@Override
		public DateTimeFormatter getTimeFrameLabelFormatter() {
			return DateTimeFormat.forPattern("EEE MMM dd yyyy");
		}

		@Override
		protected LocalDate jumpBackInterval(LocalDate date, int howMany) {
			return date.minusDays(howMany);
		}

		@Override
		public BRelTime getRollupInterval() {
			return BRelTime.makeMinutes(15);
		}

		@Override
		protected BRelTime getTotalLengthOfTimeframe() {
			// With 15-minute rollups, 24 hours gives 96 buckets.
			return BRelTime.makeHours(24);
		}

		@Override
		public String getTimeFrameSimpleString() {
			return "day";
		}
	}

	static class TimeframeHelperMonth extends TimeframeHelper {

		@Override
		public DateTimeFormatter getTimeFrameLabelFormatter() {
			return DateTimeFormat.forPattern("MMM yyyy");
		}

		@Override
		protected LocalDate jumpBackInterval(LocalDate date, int howMany) {
			return date.minusMonths(howMany);
		}

		@Override
		public BRelTime getRollupInterval() {
			return BRelTime.makeDays(1);
		}
		
		@Override
		protected BRelTime getTotalLengthOfTimeframe() {
			// This is a fixed 30 days while the backward step uses calendar months. With daily
			// rollups that gives 30 buckets.
			return BRelTime.makeDays(30);
		}

		@Override
		public String getTimeFrameSimpleString() {
			return "month";
		}
	}


	static class TimeframeHelperWeek extends TimeframeHelper {

		@Override
		public DateTimeFormatter getTimeFrameLabelFormatter() {
			// 'Week' is quoted so it prints as literal text, and w prints the week-of-weekyear
			// number.
			return DateTimeFormat.forPattern("'Week' w MMM yyyy");
		}

		@Override
		protected LocalDate jumpBackInterval(LocalDate date, int howMany) {
			return date.minusWeeks(howMany);
		}

		@Override
		public BRelTime getRollupInterval() {
			return BRelTime.makeHours(1);
		}

		@Override
		protected BRelTime getTotalLengthOfTimeframe() {
			// With hourly rollups, 7 days gives 168 buckets.
			return BRelTime.makeDays(7);
		}

		@Override
		public String getTimeFrameSimpleString() {
			return "week";
		}
	}

	static class TimeframeHelperYear extends TimeframeHelper {

		@Override
		public DateTimeFormatter getTimeFrameLabelFormatter() {
			return DateTimeFormat.forPattern("yyyy");
		}

		@Override
		protected LocalDate jumpBackInterval(LocalDate date, int howMany) {
			return date.minusYears(howMany);
		}

		@Override
		public BRelTime getRollupInterval() {
			return BRelTime.makeDays(1);
		}
		
		@Override
		protected BRelTime getTotalLengthOfTimeframe() {
			return BRelTime.makeDays(365);
		}

		@Override
		public String getTimeFrameSimpleString() {
			return "year";
		}
	}

	static class TimeframeHelperCustom extends TimeframeHelper {
		/**
		 * start and end are epoch milliseconds. When built from a string, end already includes the
		 * 23:59 shift added in build.
		 */
		private long start; 
		private long end; 
		
		public TimeframeHelperCustom(long start, long end) {
			this.start=start;
			this.end=end;
		}
		
		public long getStartTime() {
			return start;
		}
		
		public long getEndTime() {
			return end;
		}
		
		@Override
		public List<PerformanceDatum> getData(LocalDate now, BHistoryExt historyExt) {
			// The base fetch is replaced by one that uses the stored range, so the now argument is
			// ignored.
			return getDataWithCustomStartAndEndTime(this.start, this.end, historyExt);
		}
		
		@Override
		public String getTimeFrameLabel(LocalDate now) {
			// Only the start day is labelled. The millisecond value is read in the default time
			// zone.
			LocalDate dateFromStart = new LocalDate(start);
			return getTimeFrameLabelFormatter().print(dateFromStart);
		}

		@Override
		public DateTimeFormatter getTimeFrameLabelFormatter() {
			return DateTimeFormat.forPattern("yyyy MM dd");
		}

		@Override
		protected LocalDate jumpBackInterval(LocalDate date, int howMany) {
			// Steps back by whole multiples of the range length from midnight of date. A 3-day
			// range with howMany 2 moves 6 days back, and toLocalDate drops any leftover time of
			// day.
			return date.toDateTimeAtStartOfDay().minus((end-start)*howMany).toLocalDate();
		}

		@Override
		protected BRelTime getTotalLengthOfTimeframe() {
			return BRelTime.make(end-start);
		}

		@Override
		public String getTimeFrameSimpleString() {
			return "custom";
		}

		@Override
		public BRelTime getRollupInterval() {
			// A same-day pick spans 23h59m, which is 0 standard days and gives 15-minute rollups.
			// 5 days gives hourly rollups, and 10 days gives daily ones.
			Duration duration = new Duration(end-start);			
			if(duration.getStandardDays() > 7) {
				return BRelTime.makeDays(1);
			} else if(duration.getStandardDays() > 2) {
				return BRelTime.makeHours(1);
			}			
			return BRelTime.makeMinutes(15);
		}
	}

	public static TimeframeHelper build(String timeframeString){
        TimeframeHelper timeframe = null;
        if (timeframeString.equalsIgnoreCase("day")){
        	timeframe = new TimeframeHelperDay();
        } else if (timeframeString.equalsIgnoreCase("week")) {
        	timeframe = new TimeframeHelperWeek();
        } else if(timeframeString.equalsIgnoreCase("month")) {
        	timeframe = new TimeframeHelperMonth();
        } else if(timeframeString.equalsIgnoreCase("year")) {
        	timeframe = new TimeframeHelperYear();
        } else if(timeframeString.indexOf(':')>=0) {
        	String[] split = timeframeString.split(":");
        	Long start = null;
        	Long end = null;
        	if(split.length >= 1) {
        		start = Long.parseLong(split[0]);
        	}
        	// Any count other than two parts leaves end unset, so "a:b:c" falls back to the
        	// current time.
        	if(split.length == 2) {
        		end = Long.parseLong(split[1]);
        	}
        	if(end==null) {
        		end = org.joda.time.LocalDate.now().toDateTimeAtCurrentTime().getMillis();
        	}
        	if(start != null && end != null) {
        		// move end forward by 23:59 to cover the selected day
        		Date endDate = new Date(end);
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(endDate);
                endCal.add(Calendar.HOUR_OF_DAY, 23);
                endCal.add(Calendar.MINUTE, 59);
                // If end defaulted to now, this shift pushes it about a day into the future.
                end = endCal.getTimeInMillis();
                
        		TimeframeHelperCustom th = new TimeframeHelperCustom(start, end);
        		timeframe = th;
        	}
        }
        // Null is returned for any string that matches no keyword and contains no colon.
        return timeframe;
	}
	public static TimeframeHelper build(long start, long end) {
		Duration duration = new Duration(start, end);			
		String timeframe = "";
		// For example, 364 days gives year, 30 gives month, 6 gives week, and 5 days 23 hours
		// gives day. A negative span also falls through to day.
		if(duration.getStandardDays() > 363) {
			timeframe = "year";
		} else if(duration.getStandardDays() > 27) {
			timeframe = "month";
		} else if(duration.getStandardDays() >= 6) {
			timeframe = "week";
		} else {
			timeframe = "day";
		}
		// The exact start and end are dropped here, so the result is always one of the four fixed
		// helpers and never a custom one.
		return build(timeframe);
	}
}
