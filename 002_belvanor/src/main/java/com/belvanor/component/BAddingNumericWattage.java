/*
 * Extends an adding numeric block, whose output is treated as kilowatts, with a watt mirror and
 * energy reporting built on its interval history. onExecute lets the parent run and then writes
 * the value times 1000 into outWatts. Every calculateKwh overload ends in the TimeRange version,
 * which integrates the history's samples. The performance methods pair that energy total with the
 * live kW reading and with series from a TimeframeHelper, returned either as dashboard objects or
 * as JSON. The compare methods measure the current window against a window of the same length that
 * starts at compareStartDate.
 */
package com.belvanor.component;

import com.belvanor.dashboard.DashboardGroupHelper;
import com.belvanor.dashboard.Measurement;
import com.belvanor.dashboard.TimeframeHelper;
import com.belvanor.dashboard.TimeframeHelperBuilder;
import com.belvanor.dashboard.performance.PerformanceData;
import com.belvanor.dashboard.performance.PerformanceDataCompare;
import com.belvanor.dashboard.performance.PerformanceDatum;

import java.util.ArrayList;
import java.util.List;

import javax.baja.history.BTrendRecord;
import javax.baja.history.ext.BNumericIntervalHistoryExt;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

public class BAddingNumericWattage extends BAddingNumeric {
    /**
     * Display facets for the inherited output: kilowatts with two decimals, matching the factor of
     * 1000 used for outWatts.
     */
    public static final Property facets = newProperty(8, BFacets.makeNumeric(UnitDatabase.getUnit("kilowatt"), 2), null);

    public BFacets getFacets()
    {
        return (BFacets)get(facets);
    }

    public void setFacets(BFacets bfacets) {
        set(facets, bfacets, null);
    }
       
    /**
     * Holds the watt value; nothing computes it on its own, and it is only written by onExecute
     * after each execution.
     */
    public static final Property outWatts = newProperty(11, new BStatusNumeric(0, BStatus.ok), BFacets.makeNumeric(UnitDatabase.getUnit("watt"),1));
   
	public BStatusNumeric getOutWatts() {return (BStatusNumeric) get(outWatts);}
	public void setOutWatts(BStatusNumeric watts) {set(outWatts, watts, null);}
    
    @Override
    public Type getType() {return TYPE;}
    public static final Type TYPE = Sys.loadType(BAddingNumericWattage.class);
    
    private Clock.Ticket ticket;
    private static final Log log = Log.getLog("com.belvanor.component");
    
    @Override
    public void started() throws Exception {
    	super.started();
    }
    
    @Override
    public void stopped() throws Exception {
    	super.stopped();
    	if(ticket != null)
    		ticket.cancel();
    }

    @Override
    public void onExecute(BStatusValue val, Context context) {
    	super.onExecute(val, context);
		// The watt value is taken from val after the parent has run, so val must be a
		// BStatusNumeric or the cast fails.
		BStatusNumeric statusnumeric = (BStatusNumeric) val;
		// out is in kW, outWatts mirrors it in W
		getOutWatts().setValue(statusnumeric.getValue()*1000);
    }

    @SuppressWarnings("deprecation")
	public PerformanceData getPerformanceData(String timeFrame) {
    	PerformanceData jdata = new PerformanceData();

		LocalDate refDate = LocalDate.now();

		TimeframeHelper tfh = TimeframeHelperBuilder.build(timeFrame);
		// Energy is computed even when history is disabled; in that case the result is discarded
		// and an empty PerformanceData is returned.
		double actualkWh = calculateKwh(timeFrame);
		
		if (this.getHistory().getEnabled()) {
			
			jdata = new PerformanceData(
				new com.belvanor.dashboard.Measurement(getNumeric(), "kW"),
				new com.belvanor.dashboard.Measurement(actualkWh, "kWh"),
				tfh.getCompareOptions(refDate),
				tfh.getTimeFrameLabel(refDate),
				tfh.getData(refDate, this.getHistory())
			);
		}

		return jdata;
		
    }
    
    public double calculateKwh(long startTime, long endTime) {
    	TimeRange range = new TimeRange(startTime, endTime);

    	return calculateKwh(range);
	}
    
    public double calculateKwh(String timeFrame) {
    	TimeRange range = new TimeRange(timeFrame);

    	return calculateKwh(range);
	}
    
    /**
     * Treats each trend record as the average kW over one interval, so energy is the sum of the
     * samples times the interval in hours. Example: a 15-minute interval with records 4, 6 and 2
     * kW gives 12 × 15/60 = 3 kWh. Each record's value must be a BDouble or the cast fails. With
     * no history object it logs and returns 0.
     */
    public double calculateKwh(TimeRange range) {
    	double sum = 0.0d;
    	BNumericIntervalHistoryExt tlHistoryExt = this.getHistory();
		
		if (tlHistoryExt.getHistory() != null) {
			Cursor c = tlHistoryExt.getHistory().timeQuery(range.getStartTime(), range.getEndTime()).cursor();
		    
			while(c.next()) {
		    	BTrendRecord i = (BTrendRecord)c.get();
		    	BDouble dSum = (BDouble)i.get(i.getValueProperty());

		    	double d = dSum.getDouble();
		    	sum += d;
		    }
			
			// The cast to double keeps minutes/60 fractional; with integer division, any interval
			// under an hour would yield zero.
			return sum * ((double)this.getHistory().getInterval().getMinutes()/60);
			
		} else {
			log.message("No History Data for: " +this.getDisplayName(null));
			
		}

		return 0.0d;
	}
    
    public JSONObject toJSONPerformanceData(String timeFrame) {
    	JSONObject jdata = new JSONObject();

		LocalDate refDate = LocalDate.now();

		TimeframeHelper tfh = TimeframeHelperBuilder.build(timeFrame);
		double actualkWh = calculateKwh(timeFrame);
		
		jdata.put("total", (new Measurement(getNumeric(), "kW")).toJSON());
		jdata.put("summary", (new Measurement(actualkWh, "kWh")).toJSON());
		jdata.put("compareOptions", tfh.getCompareOptions(refDate));
		jdata.put("timeframeLabel", tfh.getTimeFrameLabel(refDate));
		jdata.put("data", tfh.getData(refDate, this.getHistory()));
    	
    	return jdata;
    }
    
    public PerformanceDataCompare getPerformanceDataCompare(long startDate, long endDate, long compareStartDate) {
    	PerformanceDataCompare jdata = new PerformanceDataCompare();
		
		TimeframeHelper tfh = TimeframeHelperBuilder.build(startDate, endDate);
		
		List<PerformanceDatum> values = new ArrayList<PerformanceDatum>();
		List<PerformanceDatum> comparison = (List<PerformanceDatum>) tfh.getDataWithCustomStartTime(compareStartDate, this.getHistory());
		// The comparison datums are re-stamped onto the current window's timeline: x starts at
		// startDate and advances one rollup interval per datum, so both periods share x values.
		long xValueBaseline = startDate;
		double currentbase = calculateKwh(startDate, endDate);
		
		// The comparison window has the same length as the current one; for example, a one-week
		// current window is compared with the week beginning at compareStartDate.
		long duration = endDate - startDate;
		double compare = calculateKwh(compareStartDate, compareStartDate+duration);
		
		for (PerformanceDatum pd : comparison) {
			
			values.add(new PerformanceDatum(xValueBaseline, // x
					pd.getSum(), 	// sum
					pd.getAvg(), 	// avg
					pd.getMin(), 	// min
					pd.getMax()));	// max
			
			xValueBaseline += tfh.getRollupInterval().getMillis();
		}
		
		// A tie counts as an alert, and only strictly lower current energy is savings. The
		// percentage is current over comparison, so 80 kWh against 100 kWh gives 80. A zero or
		// negative comparison gives 0 instead of dividing.
		String diffStr = (currentbase < compare) ? "savings" : "alert";
		double difference = (compare > 0) ? Math.round((currentbase/compare)*100d) : 0d;
		
		jdata = new PerformanceDataCompare(
			new com.belvanor.dashboard.Measurement(compare, "kWh"),
			diffStr,
			difference,
			values
		);
		
        return jdata;
        
    }
    
    public JSONObject toJSONPerformanceDataCompare(long startDate, long endDate, long compareStartDate) {
    	JSONObject jdata = new JSONObject();
		
		TimeframeHelper tfh = TimeframeHelperBuilder.build(startDate, endDate);
		
		JSONArray values = new JSONArray();
		JSONArray comparison = tfh.getDataWithCustomStartTimeJSON(compareStartDate, this.getHistory());
		long xValueBaseline = startDate;
		double currentbase = calculateKwh(startDate, endDate);
		
		long duration = endDate - startDate;
		double compare = calculateKwh(compareStartDate, compareStartDate+duration);
		
		for(int cd = 0; cd<comparison.length(); cd++) {
			JSONArray row = comparison.getJSONArray(cd);
			
			JSONArray newrow = new JSONArray();
			newrow.put(xValueBaseline);
			// Only column 1 of each comparison row is kept, and column 0 is replaced by the
			// re-stamped x value.
			newrow.put(row.getDouble(1));
			values.put(newrow);
			xValueBaseline += tfh.getRollupInterval().getMillis();
		}
		
		// Same rules as getPerformanceDataCompare: ties are alerts and a non-positive comparison
		// yields 0 percent.
		String diffStr = (currentbase < compare) ? "savings" : "alert";
		double difference = (compare > 0) ? Math.round((currentbase/compare)*100d) : 0d;
		
		jdata.put("data", values);
		jdata.put("summary", DashboardGroupHelper.getMeasurement(compare, "kWh"));
		jdata.put("differenceType", diffStr);
		jdata.put("differencePercent", difference);
		
        return jdata;
        
    }

}
