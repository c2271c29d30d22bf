/*
 * Holds a numeric value with a unit, lets callers accumulate other measurements into it, and
 * renders the value rounded more coarsely as it grows.
 */
package com.belvanor.dashboard;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class Measurement
{
	public double value;
	public final String unit;

	public Measurement(double value, String unit)
	{
		this.value = value;
		this.unit = unit;
	}

	public JSONObject toJSON()
	{
		JSONObject j = new JSONObject();
		j.put("value", formatDecimal(this.value));
		j.put("unit", this.unit);

		return j;
	}

	/**
	 * Values above 1000 keep no decimals, above 100 one, others two: 1234.56 gives 1235.0, 150.26
	 * gives 150.3 and 3.14159 gives 3.14. Locale.ROOT keeps '.' as the separator so parseDouble
	 * accepts the text.
	 */
	public static double formatDecimal(double number)
	{
		DecimalFormat f = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		if (number > 100)
		{
			f = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
		}
		if (number > 1000)
		{
			f = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.ROOT));
		}

		return Double.parseDouble(f.format(number));
	}
	
	public void add(Measurement m)
	{
		if(m == null)
		{
			return;
		}
		// The unit of m is not compared.
		this.value += m.value;		
	}
	
	@Override
	public String toString()
	{
		return formatDecimal(this.value) + " " + this.unit;	
	}
}
