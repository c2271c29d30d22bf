/*
 * Builds a daily recurrence rule that repeats every interval days and can be limited by a count.
 * nextDate steps forward by the interval, and toString describes the rule in English, using the
 * end mode of the schedule's recurrence to pick the count or the until date.
 */
package com.belvanor.schedule.recur;

import com.belvanor.schedule.enums.BRecurType;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.joda.time.LocalDate;
import org.json.JSONObject;

public class BRecurDaily 
    extends BRecur
{
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BRecurDaily.class);

	public static BRecurDaily make(int interval)
	{
		// A count of 0 is passed, so make(3) gives interval 3 and count 0.
		return(make(interval, 0));
	}

	public static BRecurDaily make(int interval, int count)
	{
	    BRecurDaily daily = new BRecurDaily();
		
		// Bad values are raised to their minimums rather than rejected, so make(0, -2) gives
		// interval 1 and count 0.
		if (interval < 1)
			interval = 1;		
	    daily.setInterval(interval);
	  
	    if (count < 0)
	    	count = 0;
	    daily.setCount(count);
	    
		return(daily);
	}

	
	/**
	 * Constructor
	 */
	public BRecurDaily()
	{
		// Only this constructor sets the daily frequency; it then sets interval 1 and count 0.
		setFrequency(BRecurType.daily);
		set(1, 0);
	}

	public BRecurDaily(int interval)
	{
		set(interval, 0);
	}

	public BRecurDaily(int interval, int count)
	{
		// This constructor rejects a count below 1, while make accepts 0.
		if (count < 1)
			throw new RuntimeException("BDate: Invalid Count");
		
		set(interval, count);
	}
		
	private final void set(int interval, int count) {
		
		// An interval below 1 throws here, unlike make, which raises it to 1.
		if (interval < 1)
			throw new RuntimeException("BDate.set: Invalid Interval");
		
		this.setInterval(interval);
		this.setCount(count);		
	}
	
	
	////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////	

	
    @Override
    public JSONObject toJSON()
    {
    	JSONObject map = super.toJSON();
    	
    	return(map);
    }
    
	@Override
	public String toString(Context c) {

		StringBuffer buf = new StringBuffer();

		// An interval of 3 gives "Repeat every 3 days".
		if (getInterval() > 1) {
			buf.append("Repeat every " + getInterval() + " days");
		}
		else {
			buf.append("Repeat every day");			
		}
		
		
		// end ordinals: 1 = count, 2 = date
		switch (getSchedule().getRecur().getEnd().getOrdinal()) {
		    case 1:
		    	// With count 4 and interval 2 the text becomes "Repeat every 2 days for 4 times";
		    	// end ordinals other than 1 and 2 add nothing.
		    	if (getCount() == 1)
		    		buf.append(" once");
		    	else
		    		buf.append(" for " + getCount() + " times");
		        break;
		    case 2:
		    	buf.append(" until " + getUntil().toString() + "");
		    	break;
		    default:
		    	break;
		}		
		return(buf.toString());
	}
	
	@Override
	protected LocalDate nextDate(LocalDate date)
	{
		// Joda handles month rollover, so the 30th of a 31-day month plus an interval of 3 gives
		// the 2nd of the next month.
		return(date.plusDays(getInterval()));
	}
}
