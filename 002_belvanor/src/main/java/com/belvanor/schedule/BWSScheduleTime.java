/*
 * Holds one schedule time point, which is a fixed clock time, sunrise or sunset plus a minute
 * offset, or none. The static make methods build an instance from an XML element or from values,
 * and toXML writes back the element shape that make(XElem) reads. Once started, the evaluate
 * action runs at once and then every 60 seconds on a clock ticket, recomputing astroTime from
 * BSun's sunrise or sunset plus the offset. changed() passes edits on to the parent component and
 * toggles read-only flags so that only the fields of the selected type stay editable. getTime
 * returns whichever time applies to the current type.
 */
package com.belvanor.schedule;

import com.belvanor.enums.BTimeType;
import com.belvanor.service.BSun;

import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public class BWSScheduleTime extends BComponent{
	
	private static Log log = Log.getLog("com.belvanor.schedule");
	
    /**
     * Selects which of the other properties apply; the default none makes getTime return null.
     */
    public static final Property timeType = newProperty(0, BTimeType.none, null); 
    public BTimeType getTimeType() { return (BTimeType)get(timeType); } 
    public void setTimeType(BTimeType v) { set(timeType, v, null); } 
    
    /**
     * Read-only by default; changed() clears READONLY only while timeType is fixed.
     */
    public static final Property fixedTime = newProperty(Flags.READONLY, BTime.make(0,0,0), null);
    public BTime getFixedTime() { return (BTime)get(fixedTime); } 
    public void setFixedTime(BTime v) { set(fixedTime, v, null); }
    
    /**
     * True means sunrise and false means sunset, matching the facet labels and the branch in
     * doEvaluate.
     */
    public static final Property sunType = newProperty(Flags.READONLY, false, BFacets.makeBoolean("Sunrise", "Sunset"));
    public boolean getSunType() { return getBoolean(sunType); } 
    public void setSunType(boolean v) { setBoolean(sunType, v, null); } 
    
    /**
     * The min and max facets bound the editor to ±7200000 ms, which is two hours either side of
     * the sun event.
     */
    public static final Property offset = newProperty(Flags.READONLY, 
    		BRelTime.make(0), 
    		BFacets.make(
    		BFacets.make("showSeconds", BBoolean.make(false), "max", BRelTime.make(7200000), "min", BRelTime.make(-7200000)), "showTimeZone", BBoolean.make(false)));
    public BRelTime getOffset() { return (BRelTime)get(offset); } 
    public void setOffset(BRelTime v) { set(offset, v, null); } 
    
    /**
     * Transient and hidden because doEvaluate recomputes it; until then it stays at 00:00:00.
     */
    public static final Property astroTime = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN, BTime.make(0,0,0), null); 
    public BTime getAstroTime() { return (BTime)get(astroTime); } 
    public void setAstroTime(BTime v) { set(astroTime, v, null); } 
    
    /**
     * Async and hidden; the clock ticket from initTimer invokes it every 60 seconds.
     */
    public static final Action evaluate = newAction(Flags.HIDDEN | Flags.ASYNC, null); 
    public void evaluate() { invoke(evaluate, null, null); }
    
    public Type getType() { return TYPE; } 
    public static final Type TYPE = Sys.loadType(BWSScheduleTime.class); 
	
    /**
     * Returns null, after logging, when the t attribute is missing or is not
     * "segman:WSScheduleTime". The type text is matched without regard to case; a missing type
     * element yields an empty string and so a default instance of type none. Missing hour, minute
     * or second elements default to 0, while non-numeric text makes parseInt throw
     * NumberFormatException.
     */
    public static BWSScheduleTime make(XElem xelem)
    {
    	BWSScheduleTime time = null;
    	if(xelem.attrIndex("t") != -1)
    	{
    		if(xelem.get("t").equals("segman:WSScheduleTime"))
    		{
    			XElem type = xelem.elem("type");
    			String stringType = "";
    			if(type != null)
    			{
    				stringType = type.text().toString();
    			}
    			if(stringType.equalsIgnoreCase("Fixed"))
    			{	
	    			int hour = 0;
	    			int minute = 0;
	    			int second = 0;
	    			type = xelem.elem("hour");
	    			if(type != null && type.text() != null)
	    			{
	    				hour = Integer.parseInt(type.text().toString());
	    			}
	    			type = xelem.elem("minute");
	    			if(type != null && type.text() != null)
	    			{
	    				minute = Integer.parseInt(type.text().toString());
	    			}
	    			type = xelem.elem("second");
	    			if(type != null && type.text() != null)
	    			{
	    				second = Integer.parseInt(type.text().toString());
	    			}
	    			time = make(hour, minute, second);
    			}
    			else if(stringType.equalsIgnoreCase("Astronomic"))
    			{
    				boolean sunType = false;
    				int offset = 0;
    				type = xelem.elem("sunType");
    				if(type != null && type.text() != null)
    				{
    					// Only the text "sunrise", in any case, gives true; "sunset" or any other
    					// text gives sunset.
    					sunType = type.text().toString().equalsIgnoreCase("sunrise");
    				}
    				type = xelem.elem("offset");
    				if(type != null && type.text() != null)
    				{
    					// Read as whole minutes, so "-15" means 15 minutes before the sun event.
    					offset = Integer.parseInt(type.text().toString());
    				} 
    				time = make(sunType, offset);
    			}
    			else
    			{
    				time = new BWSScheduleTime();
    			}
    		}
    		else
    		{
    			log.message("Wrong Type for BWSScheduleTime");
    		}
    	}
    	else
    	{
    		log.message("Cannot find t");
    	}
    	return time;
    }
    
    
    public static BWSScheduleTime make(BTime time)
    {
    	BWSScheduleTime sTime = new BWSScheduleTime();
    	sTime.setTimeType(BTimeType.fixed);
    	sTime.setFixedTime(time);
    	return sTime;
    }
    
    /**
     * Out-of-range parts are reset to 0 rather than rejected, and the bounds are inclusive: hour
     * 25 becomes 0, while hour 24 and minute 60 pass through to BTime.make.
     */
    public static BWSScheduleTime make(int hour, int minute, int second)
    {
    	if(hour < 0 || hour > 24)
    		hour = 0;
    	if(minute < 0 || minute > 60)
    		minute = 0;
    	if(second < 0 || second > 60)
    		second = 0;
    	BWSScheduleTime sTime = new BWSScheduleTime();
    	sTime.setTimeType(BTimeType.fixed);
    	sTime.setFixedTime(BTime.make(hour, minute, second));
    	return sTime;
    }
    
    /**
     * The astroTime argument is stored in fixedTime, which is how clone copies the fixed time;
     * astroTime itself stays at its default until doEvaluate runs.
     */
    public static BWSScheduleTime make(BTimeType timeType, BTime astroTime, boolean sunType, int offsetmin)
    {
    	BWSScheduleTime sTime = new BWSScheduleTime();
    	sTime.setTimeType(timeType);
    	sTime.setFixedTime(astroTime);
    	sTime.setSunType(sunType);
    	sTime.setOffset(BRelTime.makeMinutes(offsetmin));
    	return sTime;
    }
    
    /**
     * astroTime stays at 00:00:00 until doEvaluate runs, whether from started() or from the timer.
     */
    public static BWSScheduleTime make(boolean sunType, int offsetmin)
    {
    	BWSScheduleTime sTime = new BWSScheduleTime();
    	sTime.setTimeType(BTimeType.astronomic);
    	sTime.setSunType(sunType);
    	sTime.setOffset(BRelTime.makeMinutes(offsetmin));
    	return sTime;
    }
    
    /**
     * Does nothing for types other than astronomic, and leaves astroTime unchanged when no BSun is
     * found. Example: sunset at 18:30 with an offset of -30 minutes gives 18:00.
     */
    public void doEvaluate()
    {
    	if(getTimeType() != BTimeType.astronomic)
    		return;
    	BSun sun = BSun.findSun();
    	if(sun != null)
    	{
    		if(getSunType())
    		{
    			setAstroTime(sun.getSunrise().add(getOffset()));
    		}
    		else
    		{
    			setAstroTime(sun.getSunset().add(getOffset()));
    		}
    	}
    }
    
    /**
     * The context argument is not used; each time is formatted with a new BasicContext. A zero
     * offset is left out, a positive offset prints as " +15 Min", and a negative one prints as "
     * -10 Min" with its own minus sign.
     */
    public String toString(Context c)
    {
    	if(getTimeType() == BTimeType.astronomic)
    	{
    		return (getSunType() ? "Sunrise" : "Sunset") + (getOffset().getMinutes() == 0 ? "" : ((getOffset().getMinutes() > 0 ? " +" : " ") + getOffset().getMinutes() + " Min")) + " : " + getAstroTime().toString(new BasicContext());
    	}
    	else if(getTimeType() == BTimeType.fixed)
    	{
    		return getFixedTime().toString(new BasicContext());
    	}
    	else
    	{
    		return "None";
    	}
    }
    
    /**
     * True only for the fixed type at 00:00:00; an astronomic time that evaluates to midnight
     * never counts. BWSTimeRange uses this to treat an end of midnight as the end of the day.
     */
    public boolean isMidnight()
    {
    	if(this.getTimeType() == BTimeType.fixed && getTime().getHour() == 0 && getTime().getMinute() == 0 && getTime().getSecond() == 0)
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns null for type none; BWSTimeRange checks the type before calling this.
     */
    public BTime getTime()
    {
    	if(this.getTimeType() == BTimeType.astronomic)
    	{
    		return this.getAstroTime();
    	}
    	else if(this.getTimeType() == BTimeType.fixed)
    	{
    		return this.getFixedTime();
    	}
    	else
    		return null;
    }
    
    /**
     * Calls the parent's changed() with the slot that holds this component, so the parent reacts
     * as if its own property had changed. Only happens while running and parented.
     */
    public void updateParent(Property prop)
    {
    	Property p = getPropertyInParent();
		if(isRunning() && p != null)
		{
			getParent().asComponent().changed(p, null);
		}
    }
	
	public void changed(Property p, Context cx)
	{
		if(isRunning())
		{
			// While running, any edit to a time field is passed on to the parent and astroTime is
			// then recomputed.
			if(p == astroTime || p == fixedTime || p == offset || p == sunType)
			{
				updateParent(p);
				doEvaluate();
			}
		}
		// Handled even when not running, so the read-only flags match the type after loading as
		// well.
		if(p == timeType)
		{
			if(isRunning())
			{
				doEvaluate();
			}
			// only the fields that belong to the selected time type stay editable
			if(getTimeType() == BTimeType.fixed)
			{
				setFlags(fixedTime, getFlags(fixedTime) & ~Flags.READONLY);
				setFlags(sunType, getFlags(sunType) | Flags.READONLY);
				setFlags(offset, getFlags(offset) | Flags.READONLY);
			}
			else if(getTimeType() == BTimeType.astronomic)
			{
				// Runs even when the component is not running; when it is running, doEvaluate has
				// already run once above.
				doEvaluate();
				setFlags(fixedTime, getFlags(fixedTime) | Flags.READONLY);
				setFlags(sunType, getFlags(sunType) & ~Flags.READONLY);
				setFlags(offset, getFlags(offset) & ~Flags.READONLY);
			}
			else
			{
				setFlags(fixedTime, getFlags(fixedTime) | Flags.READONLY);
				setFlags(sunType, getFlags(sunType) | Flags.READONLY);
				setFlags(offset, getFlags(offset) | Flags.READONLY);
			}
		}
		super.changed(p, cx);
	}
	
	/**
	 * Evaluates before starting the timer so that astroTime is valid before the first 60-second
	 * tick.
	 */
	public void started() throws Exception
	{
		doEvaluate();
		initTimer();
	}
	
	public void stopped() throws Exception
    {
        if (ticket != null) ticket.cancel();
    }
	
	/**
	 * The periodic evaluate timer; started() creates it and stopped() cancels it.
	 */
	private Clock.Ticket ticket;
	private final void initTimer()
    {
        // Cancels any earlier ticket so that repeated starts never leave two timers running.
        if (this.ticket != null) ticket.cancel();
        ticket = Clock.schedulePeriodically(this, BRelTime.makeSeconds(60), evaluate, null);
    }
	
	/**
	 * The element is named after this component's slot name and carries the t attribute that
	 * make(XElem) expects. The astronomic type writes sunType and the offset in minutes, the fixed
	 * type writes hour, minute and second, and none writes only the type element.
	 */
	public String toXML()
    {
    	String name = getName();
    	StringBuffer xml = new StringBuffer();
    	xml.append(("\t<" + name + " t=\"segman:WSScheduleTime\">\n"));
    	xml.append(("\t\t<type>" + getTimeType().toString(null) + "</type>\n"));
    	if(getTimeType() == BTimeType.astronomic)
    	{
    		if(getSunType())
    		{
    			xml.append("\t\t<sunType>sunrise</sunType>\n");
    		}
    		else
    		{
    			xml.append("\t\t<sunType>sunset</sunType>\n");
    		}
    		xml.append(("\t\t<offset>" + getOffset().getMinutes() + "</offset>\n"));
    	}
    	else if(getTimeType() == BTimeType.fixed)
    	{
    		xml.append(("\t\t<hour>" + getFixedTime().getHour() + "</hour>\n"));
    		xml.append(("\t\t<minute>" + getFixedTime().getMinute() + "</minute>\n"));
    		xml.append(("\t\t<second>" + getFixedTime().getSecond() + "</second>\n"));
    	}
    	xml.append(("\t</" + name + ">\n"));
    	return xml.toString();
    }
	
	/**
	 * Copies the type, fixed time, sun type and offset minutes; astroTime is not copied and is
	 * recomputed on evaluation.
	 */
	public Object clone()
    {
    	return BWSScheduleTime.make(this.getTimeType(), this.getFixedTime(), this.getSunType(), this.getOffset().getMinutes());
    }
	
	static Class scheduleTimeClass;
	/**
	 * When flag is false it returns the component type of the named class, which is null for a
	 * class that is not an array. A ClassNotFoundException is rethrown as NoClassDefFoundError
	 * with the same message.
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
