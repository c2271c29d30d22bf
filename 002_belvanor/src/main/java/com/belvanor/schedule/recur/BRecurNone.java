/*
 * Builds a non-repeating rule that yields at most its start date. The constructor hides the repeat
 * settings, getDates returns the start only when it lies in the requested range, and nextDate has
 * no following date to give. NONE is one shared instance.
 */
package com.belvanor.schedule.recur;

import java.util.Set;
import java.util.TreeSet;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.joda.time.LocalDate;
import org.json.JSONObject;

public class BRecurNone
extends BRecur
{
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BRecurNone.class);

	public static BRecurNone NONE = new BRecurNone();
	
	/**
	 * Constructor
	 */
    public BRecurNone()
    {
    	// The count, frequency, interval, end and until slots have no meaning for a single
    	// occurrence, so they are hidden.
    	hideSlot("count");
    	hideSlot("frequency");
    	hideSlot("interval");
    	hideSlot("end");
    	hideSlot("until");
    }

    @Override
    public Set<LocalDate> getDates(LocalDate begin, LocalDate end)
    throws RuntimeException
    {
	// A null bound or a begin after end throws; begin equal to end is allowed.
	if (begin == null)
		throw new RuntimeException("BDate: Begin is null");
	if (end == null)
		throw new RuntimeException("BDate: End is null");

	if (begin.compareTo(end) > 0)
		throw new RuntimeException("BRecur.getDates: Invalid Date Range. (" + begin + "," + end + ")");
	
	Set<LocalDate> dates = new TreeSet<LocalDate>();
	LocalDate start = getStartLD();
	
       	// Both bounds are inclusive, so a start equal to begin or end is kept; the set is empty or
       	// has one date.
       	if (!start.isBefore(begin) && !start.isAfter(end))
       		dates.add(start);
	
        return(dates);
    }

    @Override
    public JSONObject toJSON()
    {
    	
    	JSONObject map = super.toJSON();
    	
    	return(map);
    }
    
    @Override
    public String toString(Context c)
    {
    	return("No Repeat");
    }
	
	@Override
	protected LocalDate nextDate(LocalDate date)
	{
		// Every date returns null because nothing follows the single occurrence.
		return(null);
	}  
}
