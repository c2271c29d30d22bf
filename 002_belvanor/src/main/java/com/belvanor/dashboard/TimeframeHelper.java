/*
 * Builds rollup queries over a Baja history for a time window and turns the resulting records into
 * chart data. Subclasses supply the window length, the rollup bucket size, how to step a date back
 * by whole intervals and how to format period labels. getData and getDataJSON derive a start time
 * from a date and delegate to the custom-start methods, which build a history BQL ord around
 * HistoryRollup.rollup, resolve it and map each record. The compare-option methods use
 * jumpBackInterval to list earlier periods. A history that fails to resolve yields an empty result
 * instead of an exception.
 */
package com.belvanor.dashboard;

import com.belvanor.dashboard.performance.PerformanceCompareOption;
import com.belvanor.dashboard.performance.PerformanceDatum;

import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.BICollection;
import javax.baja.collection.BIList;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

abstract public class TimeframeHelper {
	/**
	 * Instance constant; the loops run i from 1 to 3, so three earlier periods are offered.
	 */
	final public int NUMBER_OF_PREVIOUS_COMPARISONS = 3;
	
	abstract public DateTimeFormatter getTimeFrameLabelFormatter() ;
	abstract public String getTimeFrameSimpleString();
	/**
	 * The date gets the current time of day attached, so any time fields in the formatter show the
	 * wall clock.
	 */
	public String getTimeFrameLabel(LocalDate now) {
		return getTimeFrameLabelFormatter().print(now.toDateTimeAtCurrentTime());
	}
	
	/**
	 * Each option pairs the label of the period i intervals back with the millis of the date one
	 * interval earlier still. If jumpBackInterval steps by months and now is in June, i = 1 gives
	 * the label for May and an id for an April date at the current time of day.
	 */
	public List<PerformanceCompareOption> getCompareOptions(LocalDate now) {
		DateTimeFormatter formatter = getTimeFrameLabelFormatter();
		List<PerformanceCompareOption> options = new ArrayList<PerformanceCompareOption>();
		for(int i=1; i < NUMBER_OF_PREVIOUS_COMPARISONS+1; i++) {
			LocalDate jumpedBackByInterval = jumpBackInterval(now, i);
			// We jump back by i intervals, and then by one more interval to get the start of the compared timeframe.
			long timeJumpedTo = jumpBackInterval(jumpedBackByInterval, 1).toDateTimeAtCurrentTime().getMillis();
			options.add(new PerformanceCompareOption(timeJumpedTo, formatter.print(jumpedBackByInterval)));
		}
		return options;
	}
	
	/**
	 * Produces the same label and id values as getCompareOptions, as objects with "name" and "id"
	 * keys; keep the two loops in step.
	 */
	public JSONArray getCompareOptionsJSON(LocalDate now) {
		DateTimeFormatter formatter = getTimeFrameLabelFormatter();
		JSONArray options = new JSONArray();
		for(int i=1; i < NUMBER_OF_PREVIOUS_COMPARISONS+1; i++) {
			LocalDate jumpedBackByInterval = jumpBackInterval(now, i);
			long timeJumpedTo = jumpBackInterval(jumpedBackByInterval, 1).toDateTimeAtCurrentTime().getMillis();
			options.put(new JSONObject().put("name",formatter.print(jumpedBackByInterval)).put("id", timeJumpedTo));
		}
		return options;
	}
	
	/**
	 * Must return date moved back by howMany whole intervals; the compare methods call it once
	 * with i and again with 1.
	 */
	abstract protected LocalDate jumpBackInterval(LocalDate date, int howMany);
	/**
	 * Added to the start time to form the inclusive end of every query window.
	 */
	abstract protected BRelTime getTotalLengthOfTimeframe();
	/**
	 * Bucket size for the rollup, written into the query in milliseconds.
	 */
	abstract public BRelTime getRollupInterval();
	
	public List<PerformanceDatum> getData(LocalDate now, BHistoryExt historyExt) {
		long startTime = 0;
		// Truncates the current instant to the top of its hour, not the start of the day.
		long startOfDay = getTopOfHourTimeInMillis(now.toDateTimeAtCurrentTime().getMillis());
		// The length goes through the same truncation, so at 14:37 with a 24-hour length that
		// truncates to itself, the window starts at 14:00 the day before.
		long millisSinceStartOfDay = getTopOfHourTimeInMillis(getTotalLengthOfTimeframe().getMillis());
		startTime = startOfDay - millisSinceStartOfDay;
		return getDataWithCustomStartTime(startTime, historyExt);
	}
	
	/**
	 * Unlike getData, nothing is truncated here, so the window ends at the current time of day.
	 */
	public JSONArray getDataJSON(LocalDate now, BHistoryExt historyExt) {
		long startOfDay = now.toDateTimeAtCurrentTime().getMillis();
		long millisSinceStartOfDay = getTotalLengthOfTimeframe().getMillis();
		long startTime = startOfDay - millisSinceStartOfDay;
		return getDataWithCustomStartTimeJSON(startTime, historyExt);
	}
		
	/**
	 * The window runs from startTime to startTime plus the timeframe length, both bounds
	 * inclusive.
	 */
	public List<PerformanceDatum> getDataWithCustomStartTime(long startTime, BHistoryExt historyExt){
		List<PerformanceDatum> pData = new ArrayList<PerformanceDatum>();
		String historyName = historyExt.getHistoryConfig().getId().encodeToString();
		
		BRelTime rollupInterval = getRollupInterval();
		
		long endTime = startTime + getTotalLengthOfTimeframe().getMillis();
		StringBuilder bqlString = new StringBuilder();
		bqlString.append("history:");
		bqlString.append(historyName);
		bqlString.append("|bql:historyFunc:HistoryRollup.rollup(");
		// Both bounds are encoded as baja AbsTime literals so the BQL where clause can compare
		// them with record timestamps.
		bqlString.append("(select * where timestamp >= baja:AbsTime '" + BAbsTime.make(startTime).encodeToString() + "' and timestamp <= baja:AbsTime '" + BAbsTime.make(endTime).encodeToString() + "')");
		bqlString.append(", baja:RelTime '" + rollupInterval.getMillis() + "'");
		bqlString.append(")");
		BOrd dataOrd = BOrd.make(bqlString.toString());
		BICollection data;
		try {
			// Resolving the ord runs the query; if it cannot be resolved, the empty list is
			// returned.
			data = (BICollection)dataOrd.resolve().get();
		} catch (UnresolvedException e) {
			return pData;
		}
		BIList dataList = data.toList();
		// With no list, the result stays empty.
		if(dataList != null){
			int size = dataList.size();
			for(int i=0;i<size;i++){
				BHistoryRecord thisRecord = (BHistoryRecord)dataList.get(i);
				long timeStamp = thisRecord.getTimestamp().getMillis();
				
				// Each rollup field is parsed from its string form, so a non-numeric value throws
				// NumberFormatException, which nothing here catches.
				Float sum = Float.parseFloat(thisRecord.get("sum").toString());
				Float avg = Float.parseFloat(thisRecord.get("avg").toString());
				Float min = Float.parseFloat(thisRecord.get("min").toString());
				Float max = Float.parseFloat(thisRecord.get("max").toString());
				
				PerformanceDatum thisTuple = new PerformanceDatum(timeStamp, sum.floatValue(), avg.floatValue(), min.floatValue(), max.floatValue());
				pData.add(thisTuple);
			}
		}
		
		return pData;
	}
	
	/**
	 * Same query and mapping as getDataWithCustomStartTime, but the caller fixes the end time and
	 * the timeframe length is not used.
	 */
	public List<PerformanceDatum> getDataWithCustomStartAndEndTime(long startTime, long endTime, BHistoryExt historyExt){
		List<PerformanceDatum> pData = new ArrayList<PerformanceDatum>();
		String historyName = historyExt.getHistoryConfig().getId().encodeToString();
		
		BRelTime rollupInterval = getRollupInterval();
		
		StringBuilder bqlString = new StringBuilder();
		bqlString.append("history:");
		bqlString.append(historyName);
		bqlString.append("|bql:historyFunc:HistoryRollup.rollup(");
		bqlString.append("(select * where timestamp >= baja:AbsTime '" + BAbsTime.make(startTime).encodeToString() + "' and timestamp <= baja:AbsTime '" + BAbsTime.make(endTime).encodeToString() + "')");
		bqlString.append(", baja:RelTime '" + rollupInterval.getMillis() + "'");
		bqlString.append(")");
		BOrd dataOrd = BOrd.make(bqlString.toString());
		
		BICollection data;
		try {
			data = (BICollection)dataOrd.resolve().get();
		} catch (UnresolvedException e) {
			return pData;
		}
		BIList dataList = data.toList();
		if(dataList != null){
			int size = dataList.size();
			for(int i=0;i<size;i++){
				BHistoryRecord thisRecord = (BHistoryRecord)dataList.get(i);
				long timeStamp = thisRecord.getTimestamp().getMillis();
				
				Float sum = Float.parseFloat(thisRecord.get("sum").toString());
				Float avg = Float.parseFloat(thisRecord.get("avg").toString());
				Float min = Float.parseFloat(thisRecord.get("min").toString());
				Float max = Float.parseFloat(thisRecord.get("max").toString());
				
				PerformanceDatum thisTuple = new PerformanceDatum(timeStamp, sum.floatValue(), avg.floatValue(), min.floatValue(), max.floatValue());
				pData.add(thisTuple);
			}
		}
				
		return pData;
	}
	
	/**
	 * Keeps only the rollup sum, emitting each record as a two-element array of timestamp millis
	 * and sum.
	 */
	public JSONArray getDataWithCustomStartTimeJSON(long startTime, BHistoryExt historyExt){
		JSONArray pData = new JSONArray();
		String historyName = historyExt.getHistoryConfig().getId().encodeToString();
		
		BRelTime rollupInterval = getRollupInterval();
		
		long endTime = startTime + getTotalLengthOfTimeframe().getMillis();
		StringBuilder bqlString = new StringBuilder();
		bqlString.append("history:");
		bqlString.append(historyName);
		bqlString.append("|bql:historyFunc:HistoryRollup.rollup(");
		bqlString.append("(select * where timestamp >= baja:AbsTime '" + BAbsTime.make(startTime).encodeToString() + "' and timestamp <= baja:AbsTime '" + BAbsTime.make(endTime).encodeToString() + "')");
		bqlString.append(", baja:RelTime '" + rollupInterval.getMillis() + "'");
		bqlString.append(")");
		BOrd dataOrd = BOrd.make(bqlString.toString());
		
		BICollection data;
		try {
			data = (BICollection)dataOrd.resolve().get();
		} catch (UnresolvedException e) {
			return pData;
		}
		BIList dataList = data.toList();
		// Unlike the list-returning methods, the list is used without a null check.
		int size = dataList.size();
		for(int i=0;i<size;i++){
			BHistoryRecord thisRecord = (BHistoryRecord)dataList.get(i);
			long timeStamp = thisRecord.getTimestamp().getMillis();
			
			Float sum = Float.parseFloat(thisRecord.get("sum").toString());
			
			JSONArray reading = new JSONArray();
			reading.put(timeStamp);
			reading.put(sum);
			
			pData.put(reading);
		}
		
		return pData;
	}
	
	/**
	 * Rebuilds the time from its year, month, day and hour, dropping minutes, seconds and millis;
	 * 14:37:12.500 becomes 14:00:00.000.
	 */
	public long getTopOfHourTimeInMillis(long millis) {
		BAbsTime time = BAbsTime.make(millis);
		BAbsTime topOfHour = BAbsTime.make(time.getYear(), time.getMonth(), time.getDay(), time.getHour(), 0);
		return topOfHour.getMillis();
	}
}
