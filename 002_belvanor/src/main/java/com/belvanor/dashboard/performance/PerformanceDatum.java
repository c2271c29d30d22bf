/*
 * One time-stamped bucket of a metric with sum, average, minimum and maximum. It can be merged
 * with a bucket of the same time and written as a [time, sum] point or as a formatted row.
 */
package com.belvanor.dashboard.performance;

import com.belvanor.dashboard.Measurement;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;

public class PerformanceDatum
{
	private float sum;
	final private long time;

	private float avg;
	private float max;
	private float min;
	
	public long getTime()
	{
		return time;
	}

	public float getAvg()
	{
		return avg;
	}

	public float getMax()
	{
		return max;
	}

	public float getMin()
	{
		return min;
	}

	public PerformanceDatum(long time, float sum, float avg, float min, float max)
	{
		this.time = time;
		this.sum = sum;
		this.avg = avg;
		this.min = min;
		this.max = max;
	}
	
	public PerformanceDatum add(PerformanceDatum pd)
	{
		// Only a bucket with an equal time is merged, adding all four values; e.g. avg 2 plus 3
		// gives 5. Null or another time leaves this unchanged.
		if (pd!=null && pd.getTime()==this.getTime())
		{
			this.sum+=pd.getSum();
			this.avg+=pd.getAvg();
			this.min+=pd.getMin();
			this.max+=pd.getMax();
		}
		return this;
	}
	
	public float getSum()
	{
		return this.sum;
	}
	
	public String formatTimestamp()
	{
		// Reads time as epoch milliseconds in the JVM default zone, on a 12-hour clock with an
		// AM/PM marker.
		return DateTimeFormat.forPattern("MM/dd/yyyy - hh:mm:ss a").print(new DateTime(time));
	}
	
	public PerformanceDatum copy(long time)
	{
		return new PerformanceDatum(time,this.sum,this.avg,this.min,this.max);
	}

	public JSONArray toTotalJSON()
	{		
		// row of timestamp, min, max, avg, sum
		return new JSONArray().put(formatTimestamp()).put(Measurement.formatDecimal(this.min)).put(Measurement.formatDecimal(this.max)).put(Measurement.formatDecimal(this.avg)).put(Measurement.formatDecimal(this.sum));	
	}
	public JSONArray toJSON()
	{		
		return new JSONArray().put(time).put(sum);	
	}

}
