/*
 * Pairs two BWSScheduleTime children, start and end, into a daily time window. The fixed and
 * astronomic actions switch whichever ends are of type none to the chosen type, and deactivate
 * sets both ends to none. isTimeInRange and toString share one validity rule: the start is before
 * the end, or the end is a fixed midnight standing for the end of the day. Changes to start or
 * end, including those that a child passes up through updateParent, are handed on to this range's
 * own parent.
 */
package com.belvanor.schedule;

import com.belvanor.enums.BTimeType;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSTimeRange extends BComponent{
	
	public static final Property start = newProperty(0, new BWSScheduleTime(), null); 
	public BWSScheduleTime getStart() { return (BWSScheduleTime)get(start); } 
	public void setStart(BWSScheduleTime v) { set(start, v, null); } 
	
	public static final Property end = newProperty(0, new BWSScheduleTime(), null); 
	public BWSScheduleTime getEnd() { return (BWSScheduleTime)get(end); } 
	public void setEnd(BWSScheduleTime v) { set(end, v, null); } 
	
	public static final Action fixed = newAction(0, null); 
	public void fixed() { invoke(fixed, null, null); } 
	
	public static final Action astronomic = newAction(0, null); 
	public void astronomic() { invoke(astronomic, null, null); } 
	
	public static final Action deactivate = newAction(0, null); 
	public void deactivate() { invoke(deactivate, null, null); } 

	public Type getType() { return TYPE; } 
	public static final Type TYPE = Sys.loadType(BWSTimeRange.class);
	
	public static BWSTimeRange make(BWSScheduleTime start, BWSScheduleTime end)
	{
		BWSTimeRange timeRange = new BWSTimeRange();
		timeRange.setStart(start);
		timeRange.setEnd(end);
		return timeRange;
	}
	
	/**
	 * Only ends of type none are changed, so an end that is already astronomic stays astronomic
	 * and a range can mix the two types.
	 */
	public void doFixed()
	{
		if(getStart().getTimeType() == BTimeType.none)
		{
			getStart().setTimeType(BTimeType.fixed);
		}
		if(getEnd().getTimeType() == BTimeType.none)
		{
			getEnd().setTimeType(BTimeType.fixed);
		}
	}
	
	public void doAstronomic()
	{
		if(getStart().getTimeType() == BTimeType.none)
		{
			getStart().setTimeType(BTimeType.astronomic);
		}
		if(getEnd().getTimeType() == BTimeType.none)
		{
			getEnd().setTimeType(BTimeType.astronomic);
		}
	}
	
	public void doDeactivate()
	{
		if(getStart().getTimeType() != BTimeType.none)
		{
			getStart().setTimeType(BTimeType.none);
		}
		if(getEnd().getTimeType() != BTimeType.none)
		{
			getEnd().setTimeType(BTimeType.none);
		}
	}
	
	/**
	 * Both comparisons are strict. For 08:00–17:00, the time 08:00 gives false, 12:00 gives true
	 * and 17:00 gives false. For 22:00–00:00, the time 23:30 gives true. A range that crosses
	 * midnight, such as 22:00–06:00, fails the order check and always gives false, as does a range
	 * with both ends at midnight.
	 */
	public boolean isTimeInRange(BTime time)
	{
		boolean response = false;
		if(getStart().getTimeType() != BTimeType.none && getEnd().getTimeType() != BTimeType.none)
		{
			// an end time of midnight stands for the end of the day
			if((getStart().getTime().isBefore(getEnd().getTime())) || (!getStart().isMidnight() && getEnd().isMidnight()))
			{
				if(getStart().getTime().isBefore(time) && (getEnd().getTime().isAfter(time) || getEnd().isMidnight()))
				{
					response = true;
				}
			}
			return response;
		}
		return false;
	}
	
	/**
	 * Both ends at midnight print as empty, a wrong order prints "Times Invalid", and an end of
	 * type none prints as empty.
	 */
	public String toString(Context cx)
    {
    	if(getStart().getTimeType() != BTimeType.none && getEnd().getTimeType() != BTimeType.none)
    	{
    		if(getStart().getTime().isBefore(getEnd().getTime()) || (!getStart().isMidnight() && getEnd().isMidnight()))
    		{
    			return getStart().toString(cx) + " - " + getEnd().toString(cx);
    		}
    		else if((getStart().isMidnight() && getEnd().isMidnight()))
    		{
    			return "";
    		}
    		return "Times Invalid";
    	}
    	return "";
    }
	
	/**
	 * Each child's XML gets one extra tab only on its first line. The descr element carries the
	 * toString text.
	 */
	public String toXML()
    {
    	String name = getName();
    	StringBuffer xml = new StringBuffer();
    	xml.append(("\t<" + name + " t=\"segman:WSTimeRange\">\n"));
    	xml.append(("\t\t<descr>" + toString(null) +"</descr>\n"));
    	xml.append(("\t" + getStart().toXML()));
    	xml.append(("\t" + getEnd().toXML()));
    	xml.append(("\t</" + name + ">\n"));
    	return xml.toString();
    }
	
	public void updateParent(Property prop)
    {
    	Property p = getPropertyInParent();
		if(isRunning() && p != null)
		{
			getParent().asComponent().changed(p, null);
		}
    }
	
	/**
	 * Together with the children's updateParent, a change in a child time travels upward: the
	 * child calls this changed(), which in turn calls this range's own parent.
	 */
	public void changed(Property p, Context cx)
	{
		if(isRunning())
		{
			if(p == start || p == end)
			{
				updateParent(p);
			}
		}
		super.changed(p, cx);
	}
	
	/**
	 * Clones both children, so the new range shares no child components with this one.
	 */
	public Object clone()
    {
		Object st = null;
    	return BWSTimeRange.make((BWSScheduleTime)getStart().clone(), (BWSScheduleTime)getEnd().clone());
    }
	
	static Class timeRangeClass;
	
	/**
	 * Same lookup as BWSScheduleTime.loadClass: a false flag returns the component type, and a
	 * missing class becomes NoClassDefFoundError.
	 */
	static Class loadClass(String s, boolean flag)
    {
        try
        {
            Class class1 = Class.forName(s);
            if(!flag)
                class1 = class1.getComponentType();
            return class1;
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            String s1 = classnotfoundexception.getMessage();
            throw new NoClassDefFoundError(s1);
        }
    }
}
