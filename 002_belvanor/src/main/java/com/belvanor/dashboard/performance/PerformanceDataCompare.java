/*
 * Carries a comparison result and writes it as a JSONObject: a summary measurement, a difference
 * type label and percent, and datum rows. The empty constructor gives a zero "N/A" summary, type
 * "No Data" and 0 percent.
 */
package com.belvanor.dashboard.performance;

import com.belvanor.dashboard.Measurement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PerformanceDataCompare
{

	private List<PerformanceDatum> data;
	private Measurement summary;
	private double differencePercent;
	private String differenceType;
	
	public PerformanceDataCompare(Measurement summary, String differenceType, double differencePercent, List<PerformanceDatum> data) 
	{
		this.summary = summary;		
		this.differenceType = differenceType;
		this.differencePercent = differencePercent;
		this.data = data;
	}
	
	public PerformanceDataCompare()
	{
		this.summary = new Measurement(0,"N/A");
		this.differenceType = "No Data";
		differencePercent = 0;
		this.data = new ArrayList<PerformanceDatum>();
	}
	
	public JSONObject toJSON()
	{
		JSONObject jo = new JSONObject();
		jo.put("summary", summary.toJSON());
		jo.put("differenceType",differenceType);
		jo.put("differencePercent",differencePercent);
		// An empty list leaves "data" out of the JSON; each row written is a [time, sum] array.
		for (PerformanceDatum datum : data)
		{
			jo.accumulate("data", datum.toJSON());
		}
		return jo;
	}
	
}
