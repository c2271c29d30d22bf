package com.belvanor.dashboard.performance;

import org.json.JSONObject;

/**
 * A previous timeframe that performance data can be compared against:
 * its start time (id) and its label (name).
 */
public class PerformanceCompareOption
{
	private final long time;
	private final String label;

	public PerformanceCompareOption(long time, String label)
	{
		this.time = time;
		this.label = label;
	}

	public JSONObject toJSON()
	{
		JSONObject jo = new JSONObject();
		jo.put("name", label);
		jo.put("id", time);
		return jo;
	}
}
