package com.belvanor.dashboard;

import org.json.JSONObject;

/**
 * One option of a dashboard drop-down: the value sent back (id) and the text shown (name).
 */
public class DropDownValue
{
	public final String id;
	public final String name;

	public DropDownValue(final String id, final String name)
	{
		this.id = id;
		this.name = name;
	}

	public JSONObject toJSON()
	{
		JSONObject retVal = new JSONObject();
		retVal.put("id", this.id);
		retVal.put("name", this.name);

		return retVal;
	}
}
