/*
 * A dropdown entry that carries min, max, precision and units strings, written out as JSON.
 */
package com.belvanor.dashboard;

import org.json.JSONObject;

public class LoadDropDownValue extends DropDownValue
{
	private String precision;
	private String units;
	
	public LoadDropDownValue(final String min, final String max, String precision, String units)
	{
		super(min, max);
		this.precision = precision;
		this.units = units;				
	}
	
	public JSONObject toJSON()
	{
		JSONObject retVal = new JSONObject();
		// The inherited id is written as "min" and name as "max".
		retVal.put("min", this.id);
		retVal.put("max", this.name);			
		retVal.put("precision", this.precision);
		retVal.put("units", this.units);
		
		return retVal;
	}
}
