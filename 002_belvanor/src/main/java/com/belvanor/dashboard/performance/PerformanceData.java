/*
 * Holds one performance series (total and summary measurements, compare options, a timeframe label
 * and datum rows) and writes it as a JSONObject. Several series can be merged with add, which sums
 * the measurements and, when the row counts match, sums the rows by position. The no-argument
 * constructor gives an empty series with zero "N/A" measurements, a starting point for a chain of
 * add calls.
 */
package com.belvanor.dashboard.performance;

import com.belvanor.dashboard.Measurement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PerformanceData
{

	private List<PerformanceDatum> data;
	private Measurement summary;
	private Measurement total;
	private String timeframeLabel;	

	private List<PerformanceCompareOption> compareOptions;

	/**
	 * The lists are stored as passed, so a later add changes the datum objects the caller handed
	 * in.
	 */
	public PerformanceData(Measurement total, Measurement summary, List<PerformanceCompareOption> compareOptions, String timeframeLabel, List<PerformanceDatum> data)
	{
		this.total = total;
		this.summary = summary;
		this.compareOptions = compareOptions;
		this.timeframeLabel = timeframeLabel;
		this.data = data;
	}
	
	public PerformanceData()
	{
		this.total = new Measurement(0,"N/A");
		this.summary = new Measurement(0,"N/A");
		this.compareOptions = new ArrayList<PerformanceCompareOption>();
		this.timeframeLabel = "";
		this.data = new ArrayList<PerformanceDatum>();
	}
	
	public JSONObject toJSON()
	{
		JSONObject jo = new JSONObject();
		jo.put("total", total.toJSON());
		jo.put("summary", summary.toJSON());
		// accumulate leaves the key out when the list is empty and gathers several values under
		// one key as an array.
		for (PerformanceCompareOption option : compareOptions)
		{
			jo.accumulate("compareOptions", option.toJSON());
		}
		jo.put("timeframeLabel", timeframeLabel);
		for (PerformanceDatum datum : data)
		{
			jo.accumulate("data", datum.toJSON());
		}
		return jo;
	}

	public void add(PerformanceData pd)
	{
		if (pd!=null)
		{
			this.total.add(pd.getTotal());
			this.summary.add(pd.getSummary());
			// Rows are paired by index only when both series have the same length; otherwise total
			// and summary are still summed but data stays as it was.
			if (pd.getData().size() == this.getData().size())
			{
				List<PerformanceDatum> newData = pd.getData();
				for (int index=0;index<this.data.size();index++)
				{
					this.data.get(index).add(newData.get(index));
				}
			}
		}
	}

	public List<PerformanceDatum> getData()
	{
		return data;
	}

	public Measurement getSummary()
	{
		return summary;
	}

	public Measurement getTotal()
	{
		return total;
	}

}
